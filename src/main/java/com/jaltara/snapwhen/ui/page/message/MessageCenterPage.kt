/*
 * Shows the user's notices as a filterable, paginated list, with read marking and multi-select
 * deletion. A MessageCenterState, created once per composition with the page's coroutine scope,
 * holds the notices, filter, unread count, selection and dialog flags. The composables here only
 * read those fields and call its methods. Loading happens three ways: a first-page load plus stats
 * on entry, the same pair again when the global notice trigger changes, and an append when the
 * last visible row reaches the end of the loaded notices. Bulk actions start with request methods,
 * and the dialogs shown by showMarkAllReadDialog and showBatchDeleteDialog call markAllRead or
 * batchDelete on confirm.
 */
package com.jaltara.snapwhen.ui.page.message

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.jaltara.snapwhen.data.model.NoticeListItem
import com.jaltara.snapwhen.data.model.NoticeTypeConfig
import com.jaltara.snapwhen.domain.util.isoToDateTimeText
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.parseColorToken

// 筛选 Tab：筛选值 to 显示文案
private val MESSAGE_FILTER_TABS = listOf("all" to "全部", "unread" to "未读")

/**
 * 消息中心：全部/未读筛选、分页列表（滚动到底加载更多）、全部已读、选择模式批量删除。
 */
@Composable
fun MessageCenterPage() {
    // The context is captured here for the Toast. LocalContext can only be read during
    // composition, not inside the suspend effect block below.
    val context = LocalContext.current
    // This scope is cancelled when the page leaves composition, so any coroutines launched on it
    // stop with the page.
    val scope = rememberCoroutineScope()
    // remember keeps a single state object across recompositions. A new one is built, and its data
    // loaded again, only when the page enters composition anew.
    val state = remember { MessageCenterState(scope) }
    // The collector further down watches this state to detect when the end of the list is reached.
    val listState = rememberLazyListState()

    // 首屏加载
    LaunchedEffect(Unit) {
        // true is the argument used for full reloads, here and on the trigger below. The scroll
        // collector passes false to append. loadStats is paired with each full reload.
        state.load(true)
        state.loadStats()
    }

    // 详情页标记已读后刷新列表与未读数
    val trigger = SnapwhenAppState.noticeUpdatedTrigger
    // The effect restarts each time the global trigger changes value. Values of 0 or less are
    // skipped, so the trigger never repeats the entry load above. Only a positive value reloads
    // the first page and the stats.
    LaunchedEffect(trigger) {
        if (trigger > 0L) {
            state.load(true)
            state.loadStats()
        }
    }

    // 滚动到底加载更多
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the last visible index changes. With 20 notices, reaching
        // index 19 gives 19 >= 19, which loads the next page if canLoadMore() allows. Footer rows
        // after the notices have higher indexes, and they still pass because the test is >=. No
        // visible rows maps to 0. With no notices, size - 1 is -1, so canLoadMore() alone decides.
        // The key listState never changes, so this collector runs as long as the page is shown.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last -> if (last >= state.notices.size - 1 && state.canLoadMore()) state.load(false) }
    }

    // A non-null message starts an effect keyed on its text. The toast shows once and the field is
    // then cleared, which removes the effect. The next message therefore shows too, even if it has
    // the same text.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        // wrapContentWidth centres the column and widthIn then caps it at contentMaxWidth. On wide
        // screens the content becomes a centred strip instead of stretching edge to edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            TopBar(
                "消息中心",
                { AppNav.pop() },
                true,
                true,
                AppTheme.colors.card
            ) {
                // 管理 / 完成：进入或退出选择模式
                Text(
                    if (state.editMode) "完成" else "管理",
                    color = AppTheme.colors.textPrimary,
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier.clickable {
                        // Entering edit mode here passes no notice id. A long press on a card
                        // passes the pressed notice's id instead.
                        if (state.editMode) state.exitEditMode() else state.enterEditMode()
                    }
                )
            }

            // The bar holds no state of its own. It reflects filter and unreadCount and forwards
            // tab changes and mark-all-read taps to the state.
            FilterBar(
                active = state.filter,
                unreadCount = state.unreadCount,
                onChange = { state.changeFilter(it) },
                onMarkAllRead = { state.requestMarkAllRead() }
            )

            // Order matters here. The full-area spinner shows only while loading with nothing
            // loaded yet, so a reload with notices on screen keeps the list visible. An empty list
            // shows text that depends on whether the unread filter is active. Each branch takes
            // weight(1f), so the edit bar stays at the bottom.
            when {
                state.loading && state.notices.isEmpty() -> MessageListLoading(Modifier.fillMaxWidth().weight(1f))
                state.notices.isEmpty() -> MessageListEmpty(state.filter == "unread", Modifier.fillMaxWidth().weight(1f))
                else -> LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f)
                        .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
                ) {
                    // Items are keyed by noticeId, so rows keep their identity as pages are
                    // appended or items removed. LazyColumn requires keys to be unique, so a
                    // duplicate id in notices throws. A tap toggles selection in edit mode and
                    // opens the detail route otherwise. A long press acts only outside edit mode.
                    items(state.notices, key = { it.noticeId }) { notice ->
                        NoticeCard(
                            notice = notice,
                            editMode = state.editMode,
                            selected = notice.noticeId in state.selectedIds,
                            onClick = {
                                if (state.editMode) state.toggleSelect(notice.noticeId)
                                else AppNav.push(Routes.MESSAGE_DETAIL, mapOf("noticeId" to notice.noticeId))
                            },
                            onLongClick = { if (!state.editMode) state.enterEditMode(notice.noticeId) }
                        )
                    }
                    // At most one footer shows. The spinner row appears while a page is appended.
                    // The end text appears once canLoadMore() is false and nothing is loading.
                    if (state.loadingMore) item { MessageLoadingMoreRow() }
                    if (!state.canLoadMore() && !state.loadingMore) item {
                        Text(
                            "没有更多了",
                            color = AppTheme.colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            modifier = Modifier.fillMaxWidth().padding(vertical = AppDimensions.spacingMd),
                            textAlign = TextAlign.Center
                        )
                    }
                    // The trailing spacer leaves room under the last card so it is not flush with
                    // the screen edge.
                    item { Spacer(Modifier.height(AppDimensions.spacing2xl)) }
                }
            }

            // 选择模式底栏：全选 + 删除
            if (state.editMode) {
                // The toggle label follows isCurrentPageAllSelected, and the delete count is the
                // size of selectedIds.
                EditBar(
                    allSelected = state.isCurrentPageAllSelected,
                    selectedCount = state.selectedIds.size,
                    onToggleAll = { state.toggleSelectAll() },
                    onDelete = { state.requestBatchDelete() }
                )
            }
        }
    }

    // Dismissing only clears the flag, and confirming calls markAllRead. The text uses the current
    // unread count, so 5 gives 将5条未读消息全部标记为已读？
    if (state.showMarkAllReadDialog) {
        ConfirmDialog(
            title = "全部已读",
            text = "将${state.unreadCount}条未读消息全部标记为已读？",
            confirmLabel = "确定",
            processing = state.processing,
            onConfirm = { state.markAllRead() },
            onDismiss = { state.showMarkAllReadDialog = false }
        )
    }
    // Deletion follows the same pattern. The count in the text is selectedIds at the time the
    // dialog is drawn.
    if (state.showBatchDeleteDialog) {
        ConfirmDialog(
            title = "删除消息",
            text = "删除后无法恢复，确认删除选中的${state.selectedIds.size}条消息？",
            confirmLabel = "删除",
            processing = state.processing,
            onConfirm = { state.batchDelete() },
            onDismiss = { state.showBatchDeleteDialog = false }
        )
    }
}

// ── 筛选栏：全部 / 未读(n) + 全部已读 ──
@Composable
private fun FilterBar(active: String, unreadCount: Int, onChange: (String) -> Unit, onMarkAllRead: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each tab compares its value to the active filter. The unread tab adds the count only
        // when it is above zero, so 3 gives 未读(3) and 0 gives just 未读.
        MESSAGE_FILTER_TABS.forEach { (value, label) ->
            val selected = active == value
            Text(
                text = if (value == "unread" && unreadCount > 0) "$label($unreadCount)" else label,
                color = if (selected) colors.textInverse else colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                modifier = Modifier
                    .background(if (selected) colors.primary else colors.card, RoundedCornerShape(AppDimensions.radiusFull))
                    .clickable { onChange(value) }
                    .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingXs)
            )
        }
        // The weighted spacer takes all leftover width, which pushes 全部已读 to the right edge.
        Spacer(Modifier.weight(1f))
        // This text is clickable whatever unreadCount is, and every tap reaches onMarkAllRead.
        Text(
            "全部已读",
            color = colors.textOrange,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.clickable(onClick = onMarkAllRead).padding(vertical = AppDimensions.spacingXs)
        )
    }
}

// ── 消息卡片：类型图标 + 标题/摘要/时间 + 未读圆点；选择模式下带勾选框 ──
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NoticeCard(
    notice: NoticeListItem,
    editMode: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val colors = AppTheme.colors
    // getInfo gives the icon and its background token for the notice type. getLabel below gives
    // the type text.
    val typeInfo = NoticeTypeConfig.getInfo(notice.type)
    // background comes before combinedClickable and padding after it. The rounded card is filled,
    // and the whole padded area reacts to both tap and long press.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.Top
    ) {
        // The selection circle is added only in edit mode. Outside edit mode the type icon starts
        // at the card's inner edge.
        if (editMode) {
            Box(
                modifier = Modifier.padding(end = AppDimensions.spacingSm, top = 6.dp).size(20.dp)
                    .background(if (selected) colors.primary else colors.card, CircleShape)
                    .border(1.dp, if (selected) colors.primary else colors.border, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (selected) Text("✓", color = colors.textInverse, fontSize = 12.sp)
            }
        }
        // parseColorToken turns the type's iconBg token into the colour drawn behind the icon.
        Box(
            modifier = Modifier.size(36.dp)
                .background(parseColorToken(typeInfo.iconBg), RoundedCornerShape(AppDimensions.radiusMd)),
            contentAlignment = Alignment.Center
        ) {
            Text(typeInfo.icon, fontSize = AppDimensions.fontMd)
        }
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // isRead == 0 marks an unread notice, with a semibold title and a danger-coloured
                // dot. weight(1f) lets a long title ellipsize while the 8 dp dot keeps its space.
                Text(
                    notice.title,
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = if (notice.isRead == 0) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // 未读圆点
                if (notice.isRead == 0) {
                    Box(Modifier.padding(start = AppDimensions.spacingXs).size(8.dp).background(colors.danger, CircleShape))
                }
            }
            Text(
                notice.contentPreview,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp)
            )
            // The footer line joins the type label and the publish time converted by
            // isoToDateTimeText.
            Text(
                "${NoticeTypeConfig.getLabel(notice.type)} · ${isoToDateTimeText(notice.publishedAt)}",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(top = AppDimensions.spacingXs)
            )
        }
    }
}

// ── 选择模式底栏 ──
@Composable
private fun EditBar(allSelected: Boolean, selectedCount: Int, onToggleAll: () -> Unit, onDelete: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().background(colors.card)
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            if (allSelected) "取消全选" else "全选",
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
            modifier = Modifier.clickable(onClick = onToggleAll).padding(vertical = AppDimensions.spacingXs)
        )
        Spacer(Modifier.weight(1f))
        // At zero selections the button turns grey but stays clickable. onDelete still runs on
        // every tap, and only the colour changes.
        Text(
            "删除($selectedCount)",
            color = colors.textInverse,
            fontSize = AppDimensions.fontBase,
            modifier = Modifier
                .background(if (selectedCount > 0) colors.danger else colors.statusGray, RoundedCornerShape(AppDimensions.radiusFull))
                .clickable(onClick = onDelete)
                .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingXs)
        )
    }
}

/**
 * Back presses and outside taps are ignored while processing is true. The confirm button stays
 * enabled and shows a small spinner before its label during that time.
 */
@Composable
private fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String,
    processing: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { if (!processing) onDismiss() },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                if (processing) CircularProgressIndicator(
                    modifier = Modifier.size(16.dp).padding(end = 6.dp),
                    color = AppTheme.colors.primary, strokeWidth = 2.dp
                )
                Text(confirmLabel, color = AppTheme.colors.primary)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.SemiBold) },
        text = { Text(text, fontSize = AppDimensions.fontBase) }
    )
}

/**
 * This footer row is shown while a further page is being appended.
 */
@Composable
private fun MessageLoadingMoreRow() {
    Row(
        modifier = Modifier.fillMaxWidth().height(48.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = AppTheme.colors.textTertiary, strokeWidth = 1.5.dp)
        Text("加载中...", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(start = AppDimensions.spacingSm))
    }
}

/**
 * This full-area spinner is for the first load. The caller's weighted modifier centres it in the
 * space left between the filter bar and the bottom.
 */
@Composable
private fun MessageListLoading(modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.size(40.dp), color = AppTheme.colors.primary, strokeWidth = 3.dp)
        Text("加载中...", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(top = AppDimensions.spacingMd))
    }
}

/**
 * unreadOnly picks the empty text. An empty unread filter then says there are no unread messages
 * instead of no messages at all.
 */
@Composable
private fun MessageListEmpty(unreadOnly: Boolean, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("📭", fontSize = 48.sp)
        Text(
            if (unreadOnly) "没有未读消息" else "暂无消息",
            color = AppTheme.colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            modifier = Modifier.padding(top = AppDimensions.spacingMd)
        )
    }
}
