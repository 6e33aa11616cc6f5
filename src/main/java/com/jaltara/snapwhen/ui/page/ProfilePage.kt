/*
 * Builds the "me" tab as one scrolling column whose top part depends on a three-state sign-in
 * flag: while it is unknown, only the menus show; when signed in, the page adds the profile
 * header, stats, recent predictions and a logout button; when signed out, it adds a login header.
 * A LaunchedEffect keyed on two app-wide triggers works out the flag from TokenManager and, only
 * when signed in, calls ProfileTabState.load. The header, stats, recent list and unread badge then
 * read from that state object. Every menu tap goes through one `open` lambda, which pushes a route
 * or shows a toast. Logout runs only after a confirmation dialog.
 */
package com.jaltara.snapwhen.ui.page

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.PredictionRecord
import com.jaltara.snapwhen.domain.util.isLowScoreByScore
import com.jaltara.snapwhen.domain.util.normalizePredictType
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.page.profile.FeatureItem
import com.jaltara.snapwhen.ui.page.profile.FeatureScheme
import com.jaltara.snapwhen.ui.page.profile.ProfileTabState
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenColors
import kotlin.math.roundToInt

/** 记录与创作：两列卡片 */
private val RECORD_FEATURES = listOf(
    FeatureItem("📋", "预测记录", "全部预测与实拍对比", FeatureScheme.PRIMARY, Routes.PREDICTION_LIST),
    FeatureItem("🗂", "追光档案", "归档的每一次出片", FeatureScheme.PURPLE, Routes.LIGHT_ARCHIVE),
    FeatureItem("📊", "光影统计", "出片率与场景分布", FeatureScheme.SKY, Routes.SHOOTING_STATS),
    FeatureItem("📍", "常拍机位", "你最常去的拍摄地", FeatureScheme.SUCCESS, Routes.SHOT_LOCATIONS),
    FeatureItem("🖼", "我的照片", "上传过的实拍照片", FeatureScheme.SKY, Routes.MY_PHOTOS),
    FeatureItem("📌", "我的机位", "分享的机位与审核", FeatureScheme.SUCCESS, Routes.MY_SPOT_LIST),
    FeatureItem("⭐", "常用地点", "首页一键选择地点", FeatureScheme.PRIMARY, Routes.FAVORITE_LOCATION),
    FeatureItem("🎓", "摄影课堂", "日落日出拍摄知识", FeatureScheme.PURPLE, Routes.ACADEMY_CATEGORY),
)

/** 服务与设置：列表 */
private val SERVICE_FEATURES = listOf(
    FeatureItem("🤖", "AI 助手", "拍摄问题随时问", FeatureScheme.SKY, Routes.AI_GUIDE),
    FeatureItem("🔔", "消息中心", "审核结果与系统通知", FeatureScheme.PRIMARY, Routes.MESSAGE_CENTER),
    FeatureItem("🚩", "我的举报", "举报进度与处理结果", FeatureScheme.PURPLE, Routes.MY_COMPLAINT_LIST),
    FeatureItem("⚖", "我的申诉", "申诉进度与结果", FeatureScheme.PURPLE, Routes.MY_APPEAL_LIST),
    FeatureItem("💬", "意见反馈", "问题与建议", FeatureScheme.SUCCESS, Routes.FEEDBACK_LIST),
    FeatureItem("⚙", "设置", "深色模式、通知、导航与缓存", FeatureScheme.SKY, Routes.SETTINGS),
    FeatureItem("ℹ", "关于 SnapWhen", "版本与检查更新", FeatureScheme.PRIMARY, Routes.ABOUT),
)

/** 课堂入口打开的分类 */
private const val ACADEMY_CATEGORY_ID = "sunset"

/**
 * 「我的」页：资料卡、统计、最近预测、功能菜单与退出登录；未登录或游客只显示登录入口与菜单。
 * 每次进入组合（含从子页返回）及首页刷新、消息变化时重新加载。
 */
@Composable
fun ProfilePage() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Created once with no keys, so it survives recompositions. It gets the scope from
    // rememberCoroutineScope, which is cancelled when this page leaves composition.
    val state = remember { ProfileTabState(scope, context) }
    // null while the stored sign-in is read
    var signedIn by remember { mutableStateOf<Boolean?>(null) }
    // Only the logout box sets this to true. Confirm, cancel and dismiss all set it back to false.
    var showLogoutDialog by remember { mutableStateOf(false) }

    // Runs on first composition and again whenever either trigger value changes. A guest session
    // counts as not signed in because both checks are combined here, so `signedIn` moves from null
    // to a Boolean after the first run.
    LaunchedEffect(SnapwhenAppState.homeRefreshTrigger, SnapwhenAppState.noticeUpdatedTrigger) {
        signedIn = TokenManager.isLoggedIn() && !TokenManager.isGuestMode()
        // A guest or signed-out user has no records: nothing is fetched, so no call sends them to login.
        if (signedIn == true) state.load()
    }

    // Shared by both menus. An item with no route only shows a toast. The academy entry gets a
    // categoryId argument, and every other route is pushed with null arguments.
    val open: (FeatureItem) -> Unit = { item ->
        val route = item.route
        if (route == null) Toast.makeText(context, "功能开发中，敬请期待", Toast.LENGTH_SHORT).show()
        else AppNav.push(route, if (route == Routes.ACADEMY_CATEGORY) mapOf("categoryId" to ACADEMY_CATEGORY_ID) else null)
    }

    ScaffoldBackground {
        // wrapContentWidth before widthIn lets the column be narrower than the screen and centres
        // it, capped at contentMaxWidth. verticalScroll comes before padding, so the padding
        // scrolls along with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
                .verticalScroll(rememberScrollState())
                .padding(AppDimensions.spacingLg),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        ) {
            // While `signedIn` is still null, neither branch runs. No header or logout button
            // appears until the token check has finished.
            if (signedIn == true) {
                ProfileHeader(state)
                StatsCard(state)
                // An empty list shows a prompt inside RecentPredictions rather than hiding the
                // section.
                RecentPredictions(state.recentPredictions)
            } else if (signedIn == false) {
                GuestHeader()
            }
            SectionTitle("记录与创作")
            // chunked(2) splits the eight record items into four rows of two. With an odd count
            // the last row holds one item, and the Spacer below takes the other weight so that
            // card stays half width instead of stretching.
            RECORD_FEATURES.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)) {
                    row.forEach { FeatureCard(it, Modifier.weight(1f)) { open(it) } }
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            SectionTitle("服务与设置")
            Column(Modifier.fillMaxWidth().background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))) {
                // A missing noticeStats counts as zero unread.
                val unread = state.noticeStats?.unreadCount ?: 0
                // Only the message-centre row can get a badge, and only when signed in, so a count
                // left over from an earlier session is not shown to a guest.
                SERVICE_FEATURES.forEach { item ->
                    FeatureRow(item, badge = if (item.route == Routes.MESSAGE_CENTER && signedIn == true) unread else 0) { open(item) }
                }
            }
            // Logout is offered only when signed in, and it opens the dialog rather than acting at
            // once.
            if (signedIn == true) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                        .clickable { showLogoutDialog = true }
                        .padding(vertical = AppDimensions.spacingMd),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("退出登录", color = AppTheme.colors.danger, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
                }
            }
            Spacer(Modifier.height(AppDimensions.spacingXl))
        }
    }

    // The dialog is outside the scrolling Column, so it is not affected by the column's padding or
    // scroll.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    state.onLogout()
                }) { Text("退出", color = AppTheme.colors.danger) }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) { Text("取消", color = AppTheme.colors.textSecondary) }
            },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
        )
    }
}

/**
 * Shows the signed-in user's avatar, name, ID and bio, and the whole card opens profile editing.
 * Each text field falls back in order. The name uses nickname, then phone; if both are empty the
 * line is blank. The bio uses a placeholder prompt when empty.
 */
@Composable
private fun ProfileHeader(state: ProfileTabState) {
    val colors = AppTheme.colors
    val profile = state.profile
    // The server's avatar first, then the one kept on this device.
    val avatar = profile?.avatarUrl.orEmpty().ifEmpty { state.localAvatar }
    HeaderCard(onClick = { AppNav.push(Routes.PROFILE_EDIT) }) {
        if (avatar.isNotEmpty()) {
            CachedImage(url = avatar, modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.White, CircleShape), contentScale = ContentScale.Crop, contentDescription = "头像")
        } else {
            AvatarLetter(state.avatarChar())
        }
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Text(profile?.nickname.orEmpty().ifEmpty { profile?.phone.orEmpty() }, color = Color.White, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The ID line is left out entirely when displayId is null or empty, rather than
            // showing "ID: ".
            if (!profile?.displayId.isNullOrEmpty()) {
                Text("ID: ${profile?.displayId}", color = Color.White.copy(alpha = 0.8f), fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 2.dp))
            }
            Text(
                profile?.bio.orEmpty().ifEmpty { "写一句个性签名吧" },
                color = Color.White.copy(alpha = 0.9f),
                fontSize = AppDimensions.fontSm,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = AppDimensions.spacingXs),
            )
        }
        Text("编辑 ›", color = colors.textInverse, fontSize = AppDimensions.fontSm)
    }
}

/**
 * Shown only when the check says signed out. Tapping anywhere on the card opens login.
 */
@Composable
private fun GuestHeader() {
    HeaderCard(onClick = { AppNav.push(Routes.LOGIN) }) {
        AvatarLetter("S")
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Text("登录 / 注册", color = Color.White, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
            Text("登录后同步预测记录、追光档案与统计", color = Color.White.copy(alpha = 0.9f), fontSize = AppDimensions.fontSm, modifier = Modifier.padding(top = AppDimensions.spacingXs))
        }
        Text("›", color = Color.White, fontSize = AppDimensions.fontLg)
    }
}

/**
 * Shared gradient card for both headers. Content runs in RowScope so callers can give their text
 * column weight(1f). clickable comes before padding, so the padded area is part of the touch
 * target.
 */
@Composable
private fun HeaderCard(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.linearGradient(listOf(colors.primary, colors.primaryDark)), RoundedCornerShape(AppDimensions.radiusXl))
            .clickable(onClick = onClick)
            .padding(AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}

/**
 * Same 64dp size as the image avatar in ProfileHeader, so switching between them does not shift
 * the layout.
 */
@Composable
private fun AvatarLetter(letter: String) {
    Box(
        modifier = Modifier.size(64.dp).background(Color.White.copy(alpha = 0.25f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(letter, color = Color.White, fontSize = AppDimensions.fontXl, fontWeight = FontWeight.Bold)
    }
}

/**
 * Four equal-weight cells, and tapping anywhere on the row opens the shooting stats page.
 */
@Composable
private fun StatsCard(state: ProfileTabState) {
    val colors = AppTheme.colors
    val stats = state.stats
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable { AppNav.push(Routes.SHOOTING_STATS) }
            .padding(vertical = AppDimensions.spacingMd),
    ) {
        // "--" until the call answers; a failed call keeps it.
        StatCell(stats?.totalPredictions?.toString() ?: "--", "预测次数", Modifier.weight(1f))
        StatCell(stats?.totalPhotos?.toString() ?: "--", "实拍照片", Modifier.weight(1f))
        StatCell(stats?.activeDays?.toString() ?: "--", "活跃天数", Modifier.weight(1f))
        // The rate text comes formatted from the state object, unlike the three counts, which are
        // turned into strings here.
        StatCell(state.photoRateText(), "出片率", Modifier.weight(1f))
    }
}

@Composable
private fun StatCell(value: String, label: String, modifier: Modifier) {
    val colors = AppTheme.colors
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = colors.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
        Text(label, color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 2.dp))
    }
}

/**
 * Header row with an "all" link, then a card listing the records handed in, or a prompt if the
 * list is empty.
 */
@Composable
private fun RecentPredictions(records: List<PredictionRecord>) {
    val colors = AppTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("最近预测", color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        Text("全部 ›", color = colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.clickable { AppNav.push(Routes.PREDICTION_LIST) })
    }
    Column(Modifier.fillMaxWidth().background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))) {
        if (records.isEmpty()) {
            Text("还没有预测记录，去首页预测一次吧", color = colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(AppDimensions.spacingLg))
        }
        records.forEach { r ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // as the prediction list: a low-score sunset record opens its low-score page
                        if (normalizePredictType(r.predictType) != "sunrise" && isLowScoreByScore(r.score)) {
                            AppNav.push(Routes.LOW_SCORE_DETAIL, mapOf("recordId" to r.recordId, "address" to r.address))
                        } else {
                            AppNav.push(Routes.PREDICTION_DETAIL, mapOf("recordId" to r.recordId))
                        }
                    }
                    .padding(AppDimensions.spacingMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Any type that does not normalise to "sunrise" gets the sunset icon, matching the
                // click routing above.
                Text(if (normalizePredictType(r.predictType) == "sunrise") "🌄" else "🌇", fontSize = 18.sp)
                Column(Modifier.weight(1f).padding(horizontal = AppDimensions.spacingMd)) {
                    // Falls back to the full address when shortAddress is empty. Long text is cut
                    // to one line with an ellipsis.
                    Text(r.shortAddress.ifEmpty { r.address }, color = colors.textPrimary, fontSize = AppDimensions.fontBase, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(r.evaluateDate, color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                }
                // Shown as a whole number. roundToInt rounds halves up, so 72.5 displays as "73
                // 分".
                Text("${r.score.roundToInt()} 分", color = colors.textOrange, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(title, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.SemiBold)
}

/** Icon colour and its light background for each scheme. */
private fun FeatureScheme.tints(colors: SnapwhenColors): Pair<Color, Color> = when (this) {
    // An exhaustive `when` expression over the enum, so adding a scheme fails to compile until it
    // is mapped here.
    FeatureScheme.SKY -> colors.sky to colors.skyLighter
    FeatureScheme.PURPLE -> colors.purple to colors.purpleLighter
    FeatureScheme.PRIMARY -> colors.primary to colors.primaryLighter
    FeatureScheme.SUCCESS -> colors.success to colors.successBg
}

@Composable
private fun FeatureIcon(item: FeatureItem) {
    // Only the light background half is used for the tile. FeatureCard uses the first half for its
    // title colour, while FeatureRow uses the plain text colour.
    val (_, bg) = item.scheme.tints(AppTheme.colors)
    Box(modifier = Modifier.size(36.dp).background(bg, RoundedCornerShape(AppDimensions.radiusMd)), contentAlignment = Alignment.Center) {
        Text(item.icon, fontSize = 18.sp)
    }
}

/**
 * The caller's modifier carries the weight(1f) that splits a row in two. clickable sits before
 * padding so the whole card responds to taps.
 */
@Composable
private fun FeatureCard(item: FeatureItem, modifier: Modifier, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = modifier
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onClick)
            .padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FeatureIcon(item)
        Column(Modifier.padding(start = AppDimensions.spacingSm)) {
            Text(item.title, color = item.scheme.tints(colors).first, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
            Text(item.desc, color = colors.textTertiary, fontSize = AppDimensions.fontXs, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * A full-width list row. The description is not clipped here, unlike in FeatureCard.
 */
@Composable
private fun FeatureRow(item: FeatureItem, badge: Int, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FeatureIcon(item)
        Column(Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Text(item.title, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
            Text(item.desc, color = colors.textTertiary, fontSize = AppDimensions.fontXs)
        }
        // Unread notices: "99+" above 99.
        if (badge > 0) {
            Text(
                "${if (badge > 99) "99+" else badge} 条未读",
                color = colors.textInverse,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.background(colors.danger, RoundedCornerShape(AppDimensions.radiusFull)).padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
        Text("›", color = colors.textTertiary, fontSize = AppDimensions.fontLg, modifier = Modifier.padding(start = AppDimensions.spacingXs))
    }
}
