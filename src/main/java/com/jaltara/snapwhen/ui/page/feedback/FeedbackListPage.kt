/*
 * Shows a paged, status-filtered and keyword-searchable list of feedback records, and sends every
 * user action into one FeedbackListState. The page reads keyword, activeStatus, feedbacks,
 * loading, loadingMore, toastMessage, pendingDelete and deleting from that state. It calls load,
 * changeStatus and deletePending on it, while the private composables below only draw and report
 * clicks. Three effects start loading: a first-screen load, a reload when the app-wide feedback
 * trigger changes, and a load-more when the last visible row reaches the end. A long press stores
 * a record as pendingDelete, which keeps the confirm dialog open until that field is cleared.
 */
package com.jaltara.snapwhen.ui.page.feedback

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.FeedbackListItem
import com.jaltara.snapwhen.data.model.FeedbackStatusConfig
import com.jaltara.snapwhen.data.model.FeedbackTypeConfig
import com.jaltara.snapwhen.domain.util.isoToMonthDayText
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.parseColorToken

private const val FEEDBACK_LIST_PAGE_SIZE = 10

// 状态筛选 Tab：筛选值 to 显示文案
private val FEEDBACK_STATUS_TABS = listOf(
    "" to "全部", "draft" to "未提交", "pending" to "待处理",
    "processing" to "处理中", "replied" to "已回复", "resolved" to "已解决"
)

/**
 * 反馈列表页：搜索栏、状态筛选 Tab、分页列表（滚动到底加载更多）与删除确认弹窗。
 */
@Composable
fun FeedbackListPage() {
    // Captured here because Toast needs an Android Context, and the toast effect below runs
    // outside the composable body.
    val context = LocalContext.current
    // This scope is tied to the page's composition, so coroutines that the state launches on it
    // are cancelled when the page leaves composition.
    val scope = rememberCoroutineScope()
    // remember has no keys, so the same state object survives every recomposition. A new one, with
    // an empty list, is made only when the page re-enters composition.
    val state = remember { FeedbackListState(scope) }
    // The LazyColumn and the load-more effect share this one list state, so scroll position and
    // the last-visible-index check always refer to the same list.
    val listState = rememberLazyListState()

    // 首屏加载
    LaunchedEffect(Unit) { state.load(true) }

    // 反馈更新触发器变化时重新加载列表
    val trigger = SnapwhenAppState.feedbackUpdatedTrigger
    // The effect restarts each time the trigger value changes. Values of 0 or below do nothing, so
    // only a positive trigger adds a reload on top of the first-screen load.
    LaunchedEffect(trigger) { if (trigger > 0L) state.load(true) }

    // 滚动到底加载更多
    LaunchedEffect(listState) {
        // snapshotFlow emits once on collect and then only when the last visible index changes.
        // The list size is read inside collect, so a size change alone does not emit. With 10
        // records, last index 9 is at least 10 − 1, so load(false) runs. With an empty list, total
        // − 1 is −1 and the default index 0 passes, so load(false) is also called. The
        // loading-more row and the bottom spacer count as indices too.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last ->
                val total = state.feedbacks.size
                // Any visible index at or beyond the last record calls load(false). Whether a page
                // is really fetched, for example while a load is already running, is decided
                // inside the state.
                if (last >= total - 1) state.load(false)
            }
    }

    // 轻提示（桥接 Compose state → Toast）
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            // The effect is keyed on the message text, so a new non-null message starts a new
            // effect.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            // Clearing the message removes this branch. The same text can then be shown again
            // later, because setting it again turns null into non-null and relaunches the effect.
            state.toastMessage = null
        }
    }

    // wrapContentWidth followed by widthIn(max) centres the column and caps its width on wide
    // screens. On narrow screens the column still fills the width.
    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            TopBar(
                "建议反馈",
                { AppNav.pop() },
                true,
                true,
                AppTheme.colors.card
            ) {
                // 写建议按钮
                Text(
                    "写建议",
                    color = AppTheme.colors.textPrimary,
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier.clickable { AppNav.push(Routes.FEEDBACK) }
                )
            }

            // 搜索栏
            SearchBar(
                keyword = state.keyword,
                onKeywordChange = { state.keyword = it },
                onSearch = { state.load(true) }
            )

            // 状态 Tabs
            StatusTabs(active = state.activeStatus, onChange = { state.changeStatus(it) })

            // The branches are tried in order. The spinner appears only while loading with no
            // rows, and the empty view only when not loading with no rows. If rows already exist,
            // a reload keeps the old rows on screen rather than swapping in the spinner.
            when {
                state.loading && state.feedbacks.isEmpty() -> FeedbackListLoading(Modifier.fillMaxWidth().weight(1f))
                state.feedbacks.isEmpty() -> FeedbackListEmpty(Modifier.fillMaxWidth().weight(1f))
                else -> LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f)
                        .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
                ) {
                    // Keying by feedbackId keeps each row's identity when the list is reloaded or
                    // extended. LazyColumn requires keys to be unique, so a repeated feedbackId in
                    // one list would fail at layout.
                    items(state.feedbacks, key = { it.feedbackId }) { record ->
                        FeedbackCard(
                            record = record,
                            onClick = { AppNav.push(Routes.FEEDBACK_DETAIL, mapOf("feedbackId" to record.feedbackId)) },
                            onLongClick = { state.pendingDelete = record }
                        )
                    }
                    // Appended after the records only while loadingMore is true. The spacer below
                    // is always the last item, which leaves room under the final card.
                    if (state.loadingMore) item { FeedbackLoadingMoreRow() }
                    item { Spacer(Modifier.height(AppDimensions.spacing2xl)) }
                }
            }
        }
    }

    // 删除确认弹窗
    if (state.pendingDelete != null) {
        // Tapping outside or pressing back closes the dialog only when no delete is running. While
        // deleting, the dialog stays up until the state clears pendingDelete.
        AlertDialog(
            onDismissRequest = { if (!state.deleting) state.pendingDelete = null },
            confirmButton = {
                TextButton(onClick = { state.deletePending() }) {
                    // While deleting, a small spinner in the danger colour is placed before the
                    // label inside the same button.
                    if (state.deleting) CircularProgressIndicator(
                        modifier = Modifier.size(16.dp).padding(end = 6.dp),
                        color = AppTheme.colors.danger, strokeWidth = 2.dp
                    )
                    Text("删除", color = AppTheme.colors.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { state.pendingDelete = null }) { Text("取消") }
            },
            title = { Text("删除反馈", fontSize = AppDimensions.fontLg, fontWeight = FontWeight.SemiBold) },
            text = { Text("删除后无法恢复，确认删除该建议反馈？", fontSize = AppDimensions.fontBase) }
        )
    }
}

// ── 搜索栏：输入框 + 搜索按钮 ──
@Composable
private fun SearchBar(keyword: String, onKeywordChange: (String) -> Unit, onSearch: () -> Unit) {
    // Typing only updates the keyword through onKeywordChange. A query runs only when the "搜索"
    // text is tapped, which calls onSearch and so load(true).
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.weight(1f).height(36.dp)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .padding(horizontal = AppDimensions.spacingMd),
            contentAlignment = Alignment.CenterStart
        ) {
            // The hint is drawn in the same Box beneath the text field, and both are aligned
            // CenterStart. It disappears as soon as the keyword holds any character.
            if (keyword.isEmpty()) {
                Text("搜索标题或反馈ID", color = colors.textTertiary, fontSize = AppDimensions.fontBase)
            }
            BasicTextField(
                value = keyword,
                onValueChange = onKeywordChange,
                singleLine = true,
                textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
                modifier = Modifier.fillMaxWidth()
            )
        }
        Text(
            "搜索",
            color = colors.textOrange,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable(onClick = onSearch).padding(start = AppDimensions.spacingSm, top = AppDimensions.spacingXs, bottom = AppDimensions.spacingXs)
        )
    }
}

// ── 状态 Tabs：胶囊按钮，激活态主色 ──
@Composable
private fun StatusTabs(active: String, onChange: (String) -> Unit) {
    val colors = AppTheme.colors
    // 胶囊按每行 4 个分行排列
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm)
    ) {
        // chunked(4) splits the six tabs into one row of four and one row of two. Adding tabs
        // keeps the four-per-row layout.
        FEEDBACK_STATUS_TABS.chunked(4).forEach { rowItems ->
            Row(
                modifier = Modifier.padding(bottom = AppDimensions.spacingXs),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { (value, label) ->
                    val selected = active == value
                    // A pill is highlighted when active equals its filter value exactly. If active
                    // matches no value, no pill is highlighted. The background is applied before
                    // clickable, and padding after it, so the whole pill, padding included, is the
                    // touch target.
                    Text(
                        text = label,
                        color = if (selected) colors.textInverse else colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                        modifier = Modifier
                            .background(
                                if (selected) colors.primary else colors.card,
                                RoundedCornerShape(AppDimensions.radiusFull)
                            )
                            .clickable { onChange(value) }
                            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingXs)
                    )
                }
            }
        }
    }
}

// ── 反馈卡片：图标+标题+类型/ID/日期 + 状态徽标 + 可选回复行 ──
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun FeedbackCard(
    record: FeedbackListItem,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val colors = AppTheme.colors
    val typeInfo = FeedbackTypeConfig.getInfo(record.type)
    // Type and status display data come from their config lookups. The status colours pass theme
    // colours as a second argument to parseColorToken, while the type colours pass only the token.
    val statusInfo = FeedbackStatusConfig.getInfo(record.status)
    // A tap opens the detail page for this record's feedbackId, and a long press marks the record
    // for the delete dialog.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingMd),
            verticalAlignment = Alignment.Top
        ) {
            // 类型彩色图标
            Box(
                modifier = Modifier.size(32.dp)
                    .background(parseColorToken(typeInfo.iconBg), RoundedCornerShape(AppDimensions.radiusMd)),
                contentAlignment = Alignment.Center
            ) {
                // The type icon is drawn as text, so it can be any string the type config
                // supplies, such as an emoji.
                Text(typeInfo.icon, fontSize = AppDimensions.fontMd)
            }
            Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
                // 卡片标题（最多 2 行，超出省略）
                Text(
                    record.title,
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // 类型 + ID + 日期
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 2.dp)) {
                    Text(
                        FeedbackTypeConfig.getLabel(record.type),
                        color = parseColorToken(typeInfo.iconColor),
                        fontSize = AppDimensions.fontXs,
                        modifier = Modifier
                            .background(parseColorToken(typeInfo.iconBg), RoundedCornerShape(AppDimensions.radiusSm))
                            .padding(horizontal = AppDimensions.spacingXs, vertical = 1.dp)
                    )
                    Text("·", color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(horizontal = AppDimensions.spacingXs))
                    // Only the ID takes weight(1f), so on a narrow card it shrinks and ellipsizes
                    // first. The type label, dots and date keep their natural width.
                    Text(record.feedbackId, color = colors.textTertiary, fontSize = AppDimensions.fontXs, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Text("·", color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(horizontal = AppDimensions.spacingXs))
                    // createdAt is shown through isoToMonthDayText as a short month-day label, not
                    // as the raw ISO string.
                    Text(isoToMonthDayText(record.createdAt), color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                }
            }
            // 状态徽标
            Text(
                statusInfo.label,
                color = parseColorToken(statusInfo.color, colors.textSecondary),
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .background(parseColorToken(statusInfo.bgColor, colors.backgroundSecondary), RoundedCornerShape(AppDimensions.radiusFull))
                    .padding(horizontal = AppDimensions.spacingSm, vertical = 2.dp)
            )
        }
        // 回复预览行（回复字段非空才显示）
        if (record.reply.isNotEmpty()) {
            // The divider and reply row appear only when reply is non-empty, so cards without a
            // reply end right after the status row.
            HorizontalDivider(thickness = 1.dp, color = colors.divider, modifier = Modifier.padding(horizontal = AppDimensions.spacingMd))
            Row(
                modifier = Modifier.padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("💬", fontSize = AppDimensions.fontSm)
                // weight(1f) with one line and an ellipsis keeps a long reply from pushing the
                // card wider than its column.
                Text(
                    record.reply,
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs)
                )
            }
        }
    }
}

// ── 加载更多行 ──
@Composable
private fun FeedbackLoadingMoreRow() {
    // The fixed 48dp height keeps the footer row the same size whatever the text size, so the list
    // does not jump when it appears or disappears.
    Row(
        modifier = Modifier.fillMaxWidth().height(48.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = AppTheme.colors.textTertiary, strokeWidth = 1.5.dp)
        Text("加载中...", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(start = AppDimensions.spacingSm))
    }
}

// ── 统一加载/空态 ──
@Composable
private fun FeedbackListLoading(modifier: Modifier = Modifier) {
    // The caller passes a weight(1f) modifier, so this column fills the space left under the tabs
    // and centres the spinner in it.
    Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.size(40.dp), color = AppTheme.colors.primary, strokeWidth = 3.dp)
        Text("加载中...", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(top = AppDimensions.spacingMd))
    }
}

/**
 * Shown only when the list is empty and not loading. The hint text points to the "写建议" action in
 * the top bar.
 */
@Composable
private fun FeedbackListEmpty(modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("📭", fontSize = 48.sp)
        Text("暂无反馈记录", color = colors.textSecondary, fontSize = AppDimensions.fontBase, modifier = Modifier.padding(top = AppDimensions.spacingMd), textAlign = TextAlign.Center)
        Text("点击右上角「写建议」提交您的第一条反馈", color = colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(top = AppDimensions.spacingXs), textAlign = TextAlign.Center)
    }
}
