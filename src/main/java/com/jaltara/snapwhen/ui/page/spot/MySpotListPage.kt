/*
 * Shows the user's own shared spots as a filterable list that loads page by page, backed by one
 * MySpotListState kept for the life of the page. The first page is loaded once on entry. Likes and
 * deletes made elsewhere are pulled in whenever SnapwhenAppState.spotUpdatedTrigger changes, and
 * another page is requested as the last visible row nears the end of the list. Filter chips, like
 * taps, edit links and the delete dialog all call into that state object, while moving between
 * screens goes through AppNav routes. Toasts are read from the state and then cleared there.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.MySpotShareItem
import com.jaltara.snapwhen.data.model.getSpotStatusColor
import com.jaltara.snapwhen.data.model.getSpotStatusLabel
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 状态筛选：空串 = 全部 */
private val SPOT_STATUS_FILTERS = listOf("" to "全部", "PENDING" to "审核中", "APPROVED" to "展示中", "REJECTED" to "未通过", "HIDDEN" to "已下架")

/**
 * 我的机位：按状态筛选、点赞、修改（未通过时）、删除，滚动到底部加载下一页。
 */
@Composable
fun MySpotListPage() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so one state object lives as long as this composition. It receives the
    // composition's coroutine scope, so anything it launches in that scope is cancelled when the
    // page leaves.
    val state = remember { MySpotListState(scope) }
    // The same listState is given to the LazyColumn below, which lets the scroll watcher read that
    // list's layout.
    val listState = rememberLazyListState()
    val colors = AppTheme.colors

    // The Unit key makes this run once per entry into composition, so recompositions do not reload
    // the first page.
    LaunchedEffect(Unit) { state.load(true) }

    // 详情页等处的点赞 / 删除同步到列表
    LaunchedEffect(SnapwhenAppState.spotUpdatedTrigger) { state.applyPendingUpdate() }

    // ── 无限滚动 ──
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the last visible index changes, and it emits 0 when nothing
        // is visible. The index also counts the spinner and spacer rows after the cards. With 20
        // spots, reaching index 18 (size - 2) asks for the next page if canLoadMore allows. With
        // fewer than three spots the index test always holds, so only canLoadMore decides.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last -> if (last >= state.spots.size - 2 && state.canLoadMore()) state.load(false) }
    }

    // The effect is keyed on the message text. Setting it back to null removes the effect, so the
    // same text can show a new toast later.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        // fillMaxSize, then wrapContentWidth, then widthIn centres the column and caps it at
        // contentMaxWidth on wide screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            // The action opens the editor with no parameters, which is the new-share path. The
            // edit path below adds isEdit and spotId.
            TopBar(
                title = "我的机位",
                onBack = { AppNav.pop() },
                background = colors.card,
                action = {
                    Text(
                        text = "分享机位",
                        modifier = Modifier
                            .clickable { AppNav.push("SpotShareEdit") }
                            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
                        color = colors.primary,
                        fontSize = AppDimensions.fontBase,
                    )
                },
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                // Each chip is highlighted when its raw status value equals state.activeFilter,
                // and tapping it passes that value to changeFilter.
                SPOT_STATUS_FILTERS.forEach { (value, label) ->
                    val active = state.activeFilter == value
                    Text(
                        text = label,
                        modifier = Modifier
                            .clip(RoundedCornerShape(AppDimensions.radiusFull))
                            .background(if (active) colors.primary else colors.card)
                            .clickable { state.changeFilter(value) }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                        color = if (active) Color.White else colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                    )
                }
            }
            when {
                // The full-screen spinner shows only while nothing is listed yet. Paging with
                // cards on screen keeps the list and uses the footer spinner instead. Branch order
                // matters here, because the empty-state branch would also match.
                state.loading && state.spots.isEmpty() -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(36.dp), color = colors.primary, strokeWidth = 3.dp)
                }
                // Reached when loading has finished with no spots, for example when the active
                // filter matches nothing.
                state.spots.isEmpty() -> Column(
                    Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("📍", fontSize = 48.sp)
                    Text("暂无机位", modifier = Modifier.padding(top = AppDimensions.spacingMd), color = colors.textSecondary, fontSize = AppDimensions.fontBase)
                    Text("用高分记录分享你的拍摄机位吧", modifier = Modifier.padding(top = 4.dp), color = colors.textTertiary, fontSize = AppDimensions.fontSm)
                }
                else -> LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = AppDimensions.spacingLg),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                ) {
                    // Keying by id keeps each row's identity when items are removed or change
                    // after a like or delete. Delete only sets pendingDelete, and the dialog at
                    // the end of the page does the rest.
                    items(state.spots, key = { it.id }) { spot ->
                        MySpotCard(
                            spot = spot,
                            onClick = { AppNav.push("SpotDetail", mapOf("spotId" to spot.id.toString())) },
                            onLike = { state.toggleLike(spot) },
                            onEdit = { AppNav.push("SpotShareEdit", mapOf("isEdit" to "true", "spotId" to spot.id.toString())) },
                            onDelete = { state.pendingDelete = spot },
                        )
                    }
                    // Footer spinner shown while the next page is loading.
                    if (state.loadingMore) {
                        item {
                            Box(Modifier.fillMaxWidth().padding(vertical = AppDimensions.spacingMd), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = colors.primary, strokeWidth = 2.dp)
                            }
                        }
                    }
                    // Trailing spacer so the last card does not sit against the bottom edge. It
                    // also counts toward the index the scroll watcher sees.
                    item { Spacer(Modifier.height(AppDimensions.spacingLg)) }
                }
            }
        }
    }

    // The dialog is composed for as long as pendingDelete is non-null. Confirming clears it before
    // calling delete, so the dialog closes whatever the result.
    state.pendingDelete?.let { spot ->
        ConfirmDialog("删除机位", "确定删除「${spot.title}」吗？删除后不可恢复", "删除", onDismiss = { state.pendingDelete = null }) {
            state.pendingDelete = null
            state.delete(spot)
        }
    }
}

/**
 * Card for one spot. It holds no state and sends every action to the caller's callbacks.
 */
@Composable
private fun MySpotCard(
    spot: MySpotShareItem,
    onClick: () -> Unit,
    onLike: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onClick)
            .padding(AppDimensions.spacingMd),
    ) {
        // Uses the cover URL when it is set, otherwise the first photo, otherwise an empty string
        // when there are no photos.
        CachedImage(
            url = spot.coverUrl.ifEmpty { spot.photoUrls.firstOrNull().orEmpty() },
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusMd)),
        )
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = spot.title,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Server-provided statusText wins when it is non-empty, otherwise a label is built
                // from the status code. The colour always comes from the status code.
                Text(
                    text = spot.statusText.ifEmpty { getSpotStatusLabel(spot.status) },
                    color = getSpotStatusColor(spot.status, AppTheme.isDark),
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium,
                )
            }
            (spot.rejectReason ?: spot.hiddenReason)?.takeIf { it.isNotEmpty() }?.let {
                // The Elvis operator falls through only on null. So an empty rejectReason hides
                // this line even when hiddenReason is set.
                Text(
                    text = "原因：$it",
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.danger,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(modifier = Modifier.padding(top = AppDimensions.spacingXs), verticalAlignment = Alignment.CenterVertically) {
                // take(10) keeps at most the first ten characters of createdAt, and shorter
                // strings are shown whole.
                Text(spot.createdAt.take(10), modifier = Modifier.weight(1f), color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                Text(
                    text = (if (spot.liked) "❤️ " else "🤍 ") + spot.likeCount,
                    modifier = Modifier.clickable(onClick = onLike).padding(horizontal = 6.dp, vertical = 2.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                )
                // Only an explicit true shows the edit link, while null hides it.
                if (spot.editable == true) {
                    Text("修改", modifier = Modifier.clickable(onClick = onEdit).padding(horizontal = 6.dp, vertical = 2.dp), color = colors.primary, fontSize = AppDimensions.fontXs)
                }
                // Only an explicit false hides delete, so null or true shows it.
                if (spot.deletable != false) {
                    Text("删除", modifier = Modifier.clickable(onClick = onDelete).padding(horizontal = 6.dp, vertical = 2.dp), color = colors.danger, fontSize = AppDimensions.fontXs)
                }
            }
        }
    }
}
