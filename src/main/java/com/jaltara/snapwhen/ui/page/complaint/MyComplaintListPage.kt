/*
 * Shows the user's submitted complaints as a scrollable, paged list of cards, each opening a
 * detail page when tapped. A remembered MyComplaintListState holds the list, the loading flags and
 * a toast message, and this page only drives it. It asks for a refresh on entry and whenever the
 * app-wide complaint trigger changes, and for the next page when scrolling nears the end.
 * Rendering then picks one of three views from that state: a full-area spinner, an empty
 * placeholder, or the card list with an optional bottom spinner.
 */
package com.jaltara.snapwhen.ui.page.complaint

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
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.data.model.getComplaintStatusColor
import com.jaltara.snapwhen.data.model.getComplaintStatusLabel
import com.jaltara.snapwhen.data.model.getReasonTypeLabel
import com.jaltara.snapwhen.data.model.getTargetTitleFromSnapshot
import com.jaltara.snapwhen.domain.util.isoToMonthDayText
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 每页加载条数 */
private const val COMPLAINT_PAGE_SIZE = 10

/**
 * 我的举报列表页
 *
 * 展示用户提交的举报记录：
 * - 进入页面时加载
 * - complaintUpdatedTrigger 变化时刷新
 * - 滚动时按可见位置加载下一页
 */
@Composable
fun MyComplaintListPage() {
    val context = LocalContext.current
    // This scope is cancelled when the page leaves composition, and it is handed to the state
    // object so the state's loads can run in it.
    val scope = rememberCoroutineScope()

    // Remembered without keys, so every recomposition reuses the same instance and its loaded list
    // and flags survive redraws.
    val state = remember { MyComplaintListState(scope) }
    // Shared by the LazyColumn below and the scroll effect, which reads its layout info to decide
    // when to page.
    val listState = rememberLazyListState()

    // ── 初始化加载 ──
    LaunchedEffect(Unit) {
        // The Unit key makes this run once, when the page first enters composition.
        state.load(isRefresh = true)
    }

    // ── 举报更新后刷新 ──
    val trigger = SnapwhenAppState.complaintUpdatedTrigger
    // Keyed on the trigger value, so the effect restarts on each change, and it also runs once on
    // first composition. The check below keeps that first run from adding a second refresh while
    // the trigger is still 0.
    LaunchedEffect(trigger) {
        // 仅在 trigger > 0 时刷新
        if (trigger > 0L) {
            state.load(isRefresh = true)
        }
    }

    // ── 无限滚动：滚动到底部自动加载下一页 ──
    LaunchedEffect(listState) {
        // snapshotFlow re-reads the layout whenever it changes and emits only when the index
        // differs from the last one. For example, with 10 cards loaded, the last visible index
        // reaching 7 meets 7 >= 10 - 3 and requests the next page if the state allows it. The
        // index also counts the spinner and spacer rows appended after the cards.
        snapshotFlow {
            // Before anything is laid out there is no visible item, and the index falls back to 0.
            // With an empty list, 0 >= -3 holds, so only canLoadMore and the two flags decide.
            listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        }.collect { lastVisibleIndex ->
            if (lastVisibleIndex >= state.complaints.size - 3
                && state.canLoadMore()
                && !state.loadingMore
                && !state.loading
            ) {
                // Requiring both loading flags to be false keeps a scroll from starting a page
                // load while another load is still running.
                state.load(isRefresh = false)
            }
        }
    }

    // ── toast 提示 ──
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            // Setting the message back to null drops this effect from composition. A later
            // message, even with the same text, then starts a fresh effect and shows again.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            // Cleared after showing so the same message is not shown again on a later
            // recomposition.
            state.toastMessage = null
        }
    }

    // ═══════════════ 主体布局 ═══════════════

    ScaffoldBackground {
        // wrapContentWidth before widthIn centres the column and caps it at the content width on
        // wide screens. Each list-area branch takes the remaining height through weight(1f). The
        // full spinner appears only while loading with no cards, so a refresh of a non-empty list
        // keeps the old cards visible.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            // 顶栏
            TopBar(
                title = "我的举报",
                onBack = { AppNav.pop() },
                centerTitle = true,
                divider = true,
                background = AppTheme.colors.card,
            )

            // 列表区域
            if (state.loading && state.complaints.isEmpty()) {
                // 初始加载中
                ComplaintListLoading(Modifier.fillMaxWidth().weight(1f))
            } else if (state.complaints.isEmpty()) {
                // 空状态
                ComplaintListEmpty(Modifier.fillMaxWidth().weight(1f))
            } else {
                // 举报卡片列表（可滚动）
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(
                            start = AppDimensions.spacingLg,
                            top = AppDimensions.spacingSm,
                            end = AppDimensions.spacingLg,
                        ),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                ) {
                    // The key joins id and status, e.g. "C1" with status 2 gives "C1_2". A status
                    // change therefore yields a new key, and Compose treats the row as a new item.
                    // Keys must be unique in a LazyColumn, so the same id and status pair cannot
                    // appear twice in the list.
                    items(
                        items = state.complaints,
                        key = { c -> c.complaintId + "_" + c.status },
                    ) { complaint ->
                        ComplaintCard(
                            record = complaint,
                            onClick = {
                                // 查看举报详情
                                AppNav.push(Routes.COMPLAINT_DETAIL, mapOf("complaintId" to complaint.complaintId))
                            },
                        )
                    }

                    // 加载更多指示器
                    if (state.loadingMore) {
                        // Added only while a next page loads. It follows the cards and so raises
                        // the last visible index seen by the scroll effect.
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = AppDimensions.spacingMd),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = AppTheme.colors.primary,
                                    strokeWidth = 2.dp,
                                )
                            }
                        }
                    }

                    // 底部间距
                    item {
                        // Bottom gap as an item, since the list's padding sets only start, top and
                        // end.
                        Spacer(modifier = Modifier.height(AppDimensions.spacingLg))
                    }
                }
            }
        }
    }
}

/**
 * 单张举报记录卡片
 *
 * 结构：
 * - 左侧：红旗图标
 * - 中间：举报对象标题（targetSnapshot 标题，空时为 "举报 {id}"），下方为举报类型标签 · 举报编号 · 举报时间
 * - 右侧：状态文字
 */
@Composable
private fun ComplaintCard(
    record: ComplaintItem,
    onClick: () -> Unit,
) {
    // Read from app state so the status colour can follow the dark-mode setting.
    val isDark = SnapwhenAppState.darkModeEnabled
    // Theme colours are read once and reused by every text and background in the card.
    val colors = AppTheme.colors

    // 举报对象标题：从 targetSnapshot 提取，fallback 为 "举报 {id}"
    val targetTitle = getTargetTitleFromSnapshot(record.targetSnapshot)
    // If the snapshot yields no title, the id is used instead; an id of "42" shows "举报 42".
    val displayTitle = if (targetTitle.isNotEmpty()) targetTitle else "举报 ${record.complaintId}"

    // background comes before clickable and clickable before padding, so the rounded card is drawn
    // first and the tap area covers the padding too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onClick)
            .padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.Top,
    ) {
        // 左侧：警告图标（红色背景 + 红旗符号）
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusMd)),
            contentAlignment = Alignment.Center,
        ) {
            // A fixed glyph in the danger colour, centred in the 32dp tinted box.
            Text("⚑", color = colors.danger, fontSize = AppDimensions.fontMd)
        }

        // 中间：举报对象标题 + 标签行
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd),
        ) {
            // 举报对象标题（2 行省略）
            Text(
                displayTitle,
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // 标签行：举报类型标签 · 举报编号 · 举报时间
            Row(
                modifier = Modifier.padding(top = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 举报类型标签（红色底）
                Text(
                    getReasonTypeLabel(record.reasonType),
                    modifier = Modifier
                        .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusSm))
                        .padding(horizontal = AppDimensions.spacingXs, vertical = 1.dp),
                    color = colors.danger,
                    fontSize = AppDimensions.fontXs,
                )
                // Separator dot. The id text between the two dots has weight(1f), so it absorbs
                // the spare width and is the part that gets cut with an ellipsis. This keeps the
                // type label and the date whole.
                Text(
                    "·",
                    modifier = Modifier.padding(horizontal = AppDimensions.spacingXs),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
                // 举报编号（灰色小字，单行截断）
                Text(
                    record.complaintId,
                    modifier = Modifier.weight(1f),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Second separator, placed before the date, which takes only its natural width.
                Text(
                    "·",
                    modifier = Modifier.padding(horizontal = AppDimensions.spacingXs),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
                // 举报时间
                Text(
                    isoToMonthDayText(record.createdAt),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }

        // 右侧：状态文字
        Text(
            getComplaintStatusLabel(record.status),
            modifier = Modifier.padding(start = AppDimensions.spacingXs),
            color = getComplaintStatusColor(record.status, isDark),
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * 初始加载中占位
 */
@Composable
private fun ComplaintListLoading(modifier: Modifier = Modifier) {
    // Theme colours for the spinner and caption of the placeholder.
    val colors = AppTheme.colors
    // Centres its content inside the weighted area the caller passes in through modifier.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Larger and thicker than the 24dp spinner used for loading more, marking the first load
        // of an empty list.
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = colors.primary,
            strokeWidth = 3.dp,
        )
        // Caption shown under the spinner while the first page loads.
        Text(
            "加载中...",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
        )
    }
}

/**
 * 空状态 UI（emoji + 主文案 + 副文案）
 */
@Composable
private fun ComplaintListEmpty(modifier: Modifier = Modifier) {
    // Theme colours for the two captions of the empty placeholder.
    val colors = AppTheme.colors
    // Shown only when no load is running with an empty list and the list is still empty, filling
    // the same weighted area as the spinner.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A fixed emoji at 48sp leads the empty placeholder, above its two text lines.
        Text("📭", fontSize = 48.sp)
        // Main caption, centred, in the secondary text colour.
        Text(
            "暂无举报记录",
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center,
        )
        // Sub caption, smaller and in the tertiary colour, set a little below the main one.
        Text(
            "您提交的举报工单将显示在这里",
            modifier = Modifier.padding(top = AppDimensions.spacingXs),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.Center,
        )
    }
}
