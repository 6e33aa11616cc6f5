/*
 * Shows the user's appeal records as a paged list whose screen state lives in a remembered
 * MyAppealListState. MyAppealListPage does a refresh load on entry and another whenever
 * SnapwhenAppState.appealUpdatedTrigger changes to a positive value. It requests further pages as
 * the user scrolls to the end of the list. A toast message from the state is shown once and then
 * cleared. The page shows a loading view, an empty view or the list, depending on whether a load
 * is running and whether any appeals exist. AppealCard draws one row, and tapping it pushes the
 * detail route with that appeal's id.
 */
package com.jaltara.snapwhen.ui.page.appeal

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.AppealItem
import com.jaltara.snapwhen.data.model.getAppealStatusColor
import com.jaltara.snapwhen.data.model.getAppealStatusLabel
import com.jaltara.snapwhen.domain.util.isoToMonthDayText
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 我的申诉列表页面
 */

private const val APPEAL_PAGE_SIZE = 10

@Composable
fun MyAppealListPage() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single state object across recompositions, so loaded pages survive redraws;
    // its loads run in the composition's scope and are cancelled when the page leaves composition.
    val state = remember { MyAppealListState(scope) }
    val listState = rememberLazyListState()

    // 初始加载
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs only once when the page first enters composition, not on
        // later recompositions.
        state.load(isRefresh = true)
    }
    val appealTrigger = SnapwhenAppState.appealUpdatedTrigger
    // Keyed on the trigger value, so the effect restarts each time the value changes; the > 0
    // check skips the value 0, which would otherwise repeat the load above.
    LaunchedEffect(appealTrigger) {
        if (appealTrigger > 0) state.load(isRefresh = true) // 触发器变化后刷新记录
    }
    // 上拉加载更多
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the last visible index actually changes, so scrolling
        // within the same range does not re-run the check; an empty visible list maps to 0. For
        // example, with 10 appeals (indices 0–9) plus the spacer at 10, showing the spacer gives
        // 10 >= 9 and requests a page.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { lastIndex ->
                val total = state.appeals.size
                // 触发条件：最后一项已显示 && 还有更多数据 && 未在加载中
                val shouldLoadMore = lastIndex >= total - 1 && state.canLoadMore() && !state.loadingMore
                // The indicator and spacer rows follow the appeals, so the last visible index can
                // exceed appeals.size - 1. Hence >= rather than ==. The canLoadMore and loadingMore
                // checks keep one scroll from starting overlapping page requests.
                if (shouldLoadMore) {
                    // A non-refresh load, which is the same call the refresh paths use with the
                    // flag flipped.
                    state.load(isRefresh = false)
                }
            }
    }

    // 处理提示消息
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            // The effect is keyed on the message text, so each distinct message is shown once
            // rather than on every recomposition.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            // Clearing to null removes this effect from composition, so a later message with the
            // same text is shown again.
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        // After fillMaxSize, wrapContentWidth centres the content horizontally, and widthIn caps
        // it at contentMaxWidth, so on wide screens the page is a centred column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            // 顶部导航栏
            TopBar(
                title = "我的申诉",
                onBack = { AppNav.pop() },
                true,
                true,
                AppTheme.colors.card
            )

            // 页面内容
            when {
                // 初始加载中
                state.loading && state.appeals.isEmpty() -> {
                    // The spinner takes over only when nothing is loaded yet; during a refresh
                    // with existing items the list stays on screen.
                    AppealListLoading(Modifier.fillMaxWidth().weight(1f))
                }

                // 空状态
                state.appeals.isEmpty() -> {
                    // Reached when no load is running and the list is empty, so the empty view
                    // appears only after a load has finished.
                    AppealListEmpty(Modifier.fillMaxWidth().weight(1f))
                }

                // 申诉列表
                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(
                                start = AppDimensions.spacingLg,
                                top = AppDimensions.spacingSm,
                                end = AppDimensions.spacingLg
                            ),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
                    ) {
                        // The key joins appealId and status, so when an appeal's status changes
                        // its row gets a new key and is composed as a new item instead of reusing
                        // the old slot.
                        items(
                            state.appeals,
                            key = { item -> "${item.appealId}_${item.status}" }
                        ) { appeal ->
                            AppealCard(record = appeal, onClick = { AppNav.push(Routes.APPEAL_DETAIL, mapOf("appealId" to appeal.appealId)) })
                        }

                        // 加载更多指示器
                        if (state.loadingMore) {
                            // This extra row exists only while loadingMore is set, which is one
                            // reason the last visible index can run past the last appeal.
                            item {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(AppDimensions.spacingMd),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(color = AppTheme.colors.primary)
                                }
                            }
                        }

                        // 列表底部留白
                        item { Spacer(modifier = Modifier.height(AppDimensions.spacingLg)) }
                    }
                }
            }
        }
    }
}

// ============================================================================
// 子组件
// ============================================================================

/**
 * 申诉列表项卡片
 *
 * 展示申诉ID、投诉工单ID、提交时间、状态。
 */
@Composable
fun AppealCard(record: AppealItem, onClick: () -> Unit) {
    val colors = AppTheme.colors

    // clickable sits before padding, so the whole padded card, not just its text, responds to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onClick)
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 左侧图标
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusMd)),
            contentAlignment = Alignment.Center,
        ) {
            // A fixed 32dp tile with a centred glyph keeps every card's left edge aligned whatever
            // the text length.
            Text("📋", fontSize = AppDimensions.fontMd)
        }

        // 中间内容
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd)
        ) {
            // maxLines and the ellipsis keep a long appeal id on one line so the card height stays
            // stable.
            Text(
                text = "申诉 ${record.appealId}",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                modifier = Modifier.padding(top = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the complaint id take only the space that is left and truncate
                // with an ellipsis, while the dot and the date keep their full width.
                Text(
                    text = record.complaintId,
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                Text("·", color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(horizontal = AppDimensions.spacingXs))
                // createdAt is shown as a month-day string produced by isoToMonthDayText.
                Text(text = isoToMonthDayText(record.createdAt), color = colors.textTertiary, fontSize = AppDimensions.fontXs)
            }
        }

        // 右侧状态
        Text(
            text = getAppealStatusLabel(record.status),
            color = getAppealStatusColor(record.status, SnapwhenAppState.darkModeEnabled),
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(start = AppDimensions.spacingXs)
        )
    }
}

/**
 * 加载状态组件
 *
 * 初始加载时完全居中显示。
 */
@Composable
private fun AppealListLoading(modifier: Modifier = Modifier) {
    // The caller passes weight(1f), so this column fills the space below the top bar, and
    // Arrangement.Center centres the spinner and label vertically within it.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        androidx.compose.material3.CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = AppTheme.colors.primary,
            strokeWidth = 3.dp
        )
        Text(
            text = "加载中...",
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.padding(top = AppDimensions.spacingMd)
        )
    }
}

/**
 * 空状态组件
 *
 * 居中显示空状态提示。
 */
@Composable
private fun AppealListEmpty(modifier: Modifier = Modifier) {
    val colors = AppTheme.colors

    // Like the loading view, this column uses the weighted modifier from the caller so the icon
    // and the two hint lines sit in the middle of the remaining space.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = "📋",
            fontSize = 48.sp,
        )
        Text(
            text = "暂无申诉记录",
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = AppDimensions.spacingMd)
        )
        Text(
            text = "您提交的申诉工单将显示在这里",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = AppDimensions.spacingXs)
        )
    }
}
