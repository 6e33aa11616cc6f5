/*
 * Shows one shared spot, looked up by id through a SpotDetailState that is rebuilt when spotId
 * changes. On entry it loads the detail and then the complaint status. The screen then shows one
 * of three things: a spinner, a not-found message, or a scrolling body with a fixed like/navigate
 * bar. The ⋯ menu gives the owner edit and delete, and gives other users block and report. Each of
 * these actions sets a flag on the state, and that flag drives a confirmation dialog composed at
 * the end of SpotDetailPage. The navigation-app sheet and a photo preview are composed after the
 * scaffold. The current Context is handed to the state on every composition.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.location.Location
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.SpotShareDetail
import com.jaltara.snapwhen.data.model.getScoreLevelColor
import com.jaltara.snapwhen.data.model.getScoreLevelLabel
import com.jaltara.snapwhen.data.model.getSpotStatusColor
import com.jaltara.snapwhen.data.model.getSpotStatusLabel
import com.jaltara.snapwhen.domain.util.formatDistance
import com.jaltara.snapwhen.domain.util.isSunriseType
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.NavAppPickerSheet
import com.jaltara.snapwhen.ui.component.PhotoPreviewDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 机位详情页：照片、机位信息、来源评分记录；点赞、导航前往；
 * 更多菜单里本人可修改（未通过时）/ 删除，他人可屏蔽 / 举报。
 */
@Composable
fun SpotDetailPage(spotId: Long) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on spotId, so opening a different spot gets a fresh state. The scope ties its
    // coroutines to this composition.
    val state = remember(spotId) { SpotDetailState(spotId, scope) }
    // 导航拉起需要 Context
    state.appContextHolder = context
    // An empty string is the closed state. Tapping a photo sets the URL, and dismissing the
    // preview resets it to empty.
    var previewUrl by remember { mutableStateOf("") }

    // Runs once per spotId. loadDetail is called before checkComplaintStatus inside the same
    // effect.
    LaunchedEffect(spotId) {
        state.loadDetail()
        state.checkComplaintStatus()
    }

    // Same pattern as the list page: one toast per message value, then the message is cleared so
    // it can repeat later.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    val colors = AppTheme.colors
    // Reading state.detail into a local once allows smart casts to non-null in the when branches
    // and lambdas below. Smart casts are not possible on the property itself.
    val detail = state.detail

    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            // The menu appears only after the detail has loaded, because its items depend on
            // isOwner.
            TopBar(
                title = "机位详情",
                onBack = { AppNav.pop() },
                background = colors.card,
                action = { if (detail != null) MoreMenu(state, detail) },
            )
            when {
                // The spinner covers only the first load. A reload while detail is already set
                // keeps the body on screen.
                state.loading && detail == null -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(36.dp), color = colors.primary, strokeWidth = 3.dp)
                }
                // Loading has finished but no detail is available.
                detail == null -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text("机位不存在或已下架", color = colors.textTertiary, fontSize = AppDimensions.fontBase)
                }
                else -> {
                    // weight(1f) gives the scrolling body the remaining height, so BottomBar stays
                    // fixed beneath it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(AppDimensions.spacingLg),
                        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
                    ) {
                        PhotoStrip(detail.photoUrls) { previewUrl = it }
                        SpotInfoCard(detail)
                        // 本人查看非展示中的机位：显示审核状态与驳回原因
                        if (detail.isOwner && detail.status != null && detail.status != "APPROVED") {
                            // The existing comment above explains when this card shows.
                            StatusCard(detail)
                        }
                        // RecordCard draws nothing when there is no record date.
                        RecordCard(detail)
                    }
                    // The like state and count come from state.liked and state.likeCount, not from
                    // detail fields.
                    BottomBar(
                        liked = state.liked,
                        likeCount = state.likeCount,
                        onLike = { state.toggleLike() },
                        onNavigate = { state.navigateToSpot() },
                    )
                }
            }
        }
    }

    // 距当前位置（有定位时）
    val distanceText = detail?.let { d ->
        if (SnapwhenAppState.currentLat != 0.0 && SnapwhenAppState.currentLon != 0.0) {
            // Location.distanceBetween writes the distance in metres into out[0]. A latitude or
            // longitude of exactly 0.0 counts as "no location", and the distance text is then
            // empty.
            val out = FloatArray(1)
            Location.distanceBetween(SnapwhenAppState.currentLat, SnapwhenAppState.currentLon, d.latitude, d.longitude, out)
            formatDistance(out[0].toDouble())
        } else ""
    } ?: ""
    // Always composed, with its visibility driven by showNavPicker. The chosen app's id and the
    // "always use" choice are passed on to the state.
    NavAppPickerSheet(
        visible = state.showNavPicker,
        onDismiss = { state.showNavPicker = false },
        destinationName = detail?.title ?: "",
        destinationDistance = distanceText,
        onAppSelected = { app, alwaysUse -> state.handleNavAppSelected(app.appId, alwaysUse) },
    )

    // Each dialog clears its own flag before running its action, so it closes even if the action
    // fails.
    if (state.showDeleteConfirm) {
        ConfirmDialog("删除机位", "删除后不可恢复，确定删除该机位吗？", "删除", onDismiss = { state.showDeleteConfirm = false }) {
            state.showDeleteConfirm = false
            state.delete()
        }
    }
    if (state.showBlockConfirm) {
        ConfirmDialog("屏蔽机位", "屏蔽后将不再在本机显示该机位", "屏蔽", onDismiss = { state.showBlockConfirm = false }) {
            state.showBlockConfirm = false
            state.localBlock()
        }
    }
    // detail must be non-null here, because the complaint route takes its id and title.
    if (state.showComplaintConfirm && detail != null) {
        ConfirmDialog("举报机位", "确认该机位存在违规内容并前往举报？", "去举报", onDismiss = { state.showComplaintConfirm = false }) {
            state.showComplaintConfirm = false
            AppNav.push("SpotComplaint", mapOf("spotId" to detail.id.toString(), "title" to detail.title))
        }
    }
    // Always composed, and previewUrl decides what it shows.
    PhotoPreviewDialog(url = previewUrl, onDismiss = { previewUrl = "" })
}

/**
 * Puts the dropdown in a Box with the ⋯ trigger so the menu opens next to it. The owner branch and
 * the non-owner branch are mutually exclusive.
 */
@Composable
private fun MoreMenu(state: SpotDetailState, detail: SpotShareDetail) {
    val colors = AppTheme.colors
    Box {
        Text(
            text = "⋯",
            modifier = Modifier
                .clickable { state.showMoreMenu = true }
                .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
            color = colors.textPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        DropdownMenu(expanded = state.showMoreMenu, onDismissRequest = { state.showMoreMenu = false }) {
            if (detail.isOwner) {
                // 仅未通过审核的机位可修改后重新提交
                if (detail.editable == true) {
                    // Only an explicit editable == true shows the edit item.
                    DropdownMenuItem(text = { Text("修改") }, onClick = {
                        state.showMoreMenu = false
                        AppNav.push("SpotShareEdit", mapOf("isEdit" to "true", "spotId" to detail.id.toString()))
                    })
                }
                DropdownMenuItem(text = { Text("删除", color = colors.danger) }, onClick = {
                    state.showMoreMenu = false
                    state.showDeleteConfirm = true
                })
            } else {
                DropdownMenuItem(text = { Text("屏蔽") }, onClick = {
                    state.showMoreMenu = false
                    state.showBlockConfirm = true
                })
                // hasOpenComplaint is read at tap time, so it reflects whatever
                // checkComplaintStatus last set. When it is true, a toast shows instead of the
                // confirm dialog.
                DropdownMenuItem(text = { Text("举报", color = colors.danger) }, onClick = {
                    state.showMoreMenu = false
                    // 已有处理中的举报时不重复举报
                    if (state.hasOpenComplaint) state.toastMessage = "你已举报过该机位，请等待处理结果"
                    else state.showComplaintConfirm = true
                })
            }
        }
    }
}

/** 机位照片横向排列，点击预览大图 */
@Composable
private fun PhotoStrip(urls: List<String>, onOpen: (String) -> Unit) {
    // Every photo is a fixed 240×180 tile in a row that scrolls sideways, and an empty list leaves
    // an empty row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        urls.forEach { url ->
            CachedImage(
                url = url,
                modifier = Modifier
                    .size(width = 240.dp, height = 180.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusLg))
                    .clickable { onOpen(url) },
            )
        }
    }
}

@Composable
private fun SpotInfoCard(detail: SpotShareDetail) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = detail.title,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontLg,
                fontWeight = FontWeight.Bold,
            )
            // The badge shows only when score > 0. The level label is added only when it is
            // non-empty. toInt drops any fractional part, so a fractional score such as 87.9 shows
            // as 87.
            val levelLabel = getScoreLevelLabel(detail.scoreLevel)
            if (detail.score > 0) {
                Text(
                    text = "${detail.score.toInt()}分" + if (levelLabel.isNotEmpty()) " · $levelLabel" else "",
                    modifier = Modifier
                        .background(getScoreLevelColor(detail.scoreLevel), RoundedCornerShape(AppDimensions.radiusFull))
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    color = Color.White,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        // Empty parts are removed and duplicates collapse to their first occurrence. For example,
        // city "A", district "A" and address "road" give "A · road". A null district counts as
        // empty.
        Text(
            text = "📍 " + listOf(detail.cityName, detail.districtName.orEmpty(), detail.address)
                .filter { it.isNotEmpty() }.distinct().joinToString(" · "),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
        )
        // Every predictType that isSunriseType rejects gets the sunset label. Nickname and date
        // are added only when non-empty.
        Text(
            text = (if (isSunriseType(detail.predictType)) "🌅 日出机位" else "🌇 日落机位") +
                (if (detail.nickname.isNotEmpty()) " · 分享者 ${detail.nickname}" else "") +
                (if (detail.createdAt.isNotEmpty()) " · ${detail.createdAt.take(10)}" else ""),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
        )
        if (detail.remark.isNotEmpty()) {
            Text(detail.remark, color = colors.textPrimary, fontSize = AppDimensions.fontBase)
        }
    }
}

@Composable
private fun StatusCard(detail: SpotShareDetail) {
    val colors = AppTheme.colors
    val status = detail.status.orEmpty()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
    ) {
        Text(
            text = "审核状态：" + getSpotStatusLabel(status),
            color = getSpotStatusColor(status, AppTheme.isDark),
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium,
        )
        detail.rejectReason?.takeIf { it.isNotEmpty() }?.let {
            Text("原因：$it", modifier = Modifier.padding(top = 4.dp), color = colors.textSecondary, fontSize = AppDimensions.fontSm)
        }
    }
}

/** 来源评分记录 */
@Composable
private fun RecordCard(detail: SpotShareDetail) {
    val colors = AppTheme.colors
    // With no record date, nothing is drawn at all, and the other record fields are ignored.
    if (detail.recordEvaluateDate.isNullOrEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("来源评分记录", color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.SemiBold)
        Text("预测日期：${detail.recordEvaluateDate}", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
        detail.recordAddress?.takeIf { it.isNotEmpty() }?.let {
            Text("预测地点：$it", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
        }
        (detail.recordPrimarySceneName ?: detail.recordBestScene)?.takeIf { it.isNotEmpty() }?.let {
            Text("推荐场景：$it", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
        }
    }
}

/**
 * Holds no state. The like pill keeps its natural width, and the navigate button takes the
 * remaining width.
 */
@Composable
private fun BottomBar(liked: Boolean, likeCount: Int, onLike: () -> Unit, onNavigate: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card)
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .height(44.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusFull))
                .background(colors.backgroundSecondary)
                .clickable(onClick = onLike)
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(if (liked) "❤️" else "🤍", fontSize = 16.sp)
            Text(
                text = "赞 $likeCount",
                modifier = Modifier.padding(start = 6.dp),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
            )
        }
        Box(
            modifier = Modifier
                .padding(start = AppDimensions.spacingMd)
                .weight(1f)
                .height(44.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusFull))
                .background(colors.primary)
                .clickable(onClick = onNavigate),
            contentAlignment = Alignment.Center,
        ) {
            Text("🧭 导航前往", color = Color.White, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Internal so that MySpotListPage can use the same dialog. Tapping outside and pressing cancel
 * both call onDismiss. onConfirm does not close the dialog by itself, so callers clear their own
 * flag inside it.
 */
@Composable
internal fun ConfirmDialog(title: String, text: String, confirmLabel: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    val colors = AppTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel, color = colors.danger) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = colors.textSecondary) } },
        title = { Text(title) },
        text = { Text(text) },
    )
}
