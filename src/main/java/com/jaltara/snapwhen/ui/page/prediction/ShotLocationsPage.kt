/*
 * Shows the user's frequent shooting spots as a list that is fetched from UserRepository 20
 * records at a time and grows as the user scrolls. ShotLocationsPage keeps all paging state in
 * remembered variables, and its local loadData function is the only code that changes them. The
 * first page loads once on entry. After that, LoadMoreFooter at the end of the LazyColumn asks for
 * the next page whenever it is composed in its idle state. Each record is drawn by LocationCard,
 * which uses formatShotDate and shotScoreColor, and tapping an address opens FullAddressDialog
 * with the full text.
 */
package com.jaltara.snapwhen.ui.page.prediction

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.ShotLocation
import com.jaltara.snapwhen.domain.util.jsNumberText
import com.jaltara.snapwhen.ui.component.FullAddressDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * Sent as the page size on every getShotLocations call; the number of pages comes from the
 * server's totalPages, not from this value.
 */
private const val SHOT_LOCATION_PAGE_SIZE = 20

/**
 * 常拍机位 —— 追光机位全量列表（分页加载更多）。
 */
@Composable
fun ShotLocationsPage() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var locations by remember { mutableStateOf<List<ShotLocation>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var isLoadingMore by remember { mutableStateOf(false) }
    // Set when a load-more fails; cleared when the footer leaves the screen, so scrolling back retries.
    var loadMoreFailed by remember { mutableStateOf(false) }
    // Holds the 1-based number of the last page requested, and is moved before each request so the
    // request can read it.
    var page by remember { mutableStateOf(1) }
    // Starts at 1, so page < totalPages is false until a response reports more pages, and
    // load-more does nothing before then.
    var totalPages by remember { mutableStateOf(1) }
    var total by remember { mutableStateOf(0) }
    // Holds the address text for the dialog; null keeps the dialog closed.
    var showFullAddress by remember { mutableStateOf<String?>(null) }

    // A refresh resets to page 1 and replaces the list, while a load-more moves to the next page
    // and appends to it; for example, with page 2 of 3 a load-more requests page 3, and any later
    // call returns at the guard.
    suspend fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // The initial state is isLoading = true with an empty list, so this guard lets the
            // first refresh through and blocks only a refresh made while a non-empty list is still
            // loading.
            if (isLoading && locations.isNotEmpty()) return
            isLoading = true
            page = 1
        } else {
            if (isLoadingMore || page >= totalPages) return
            isLoadingMore = true
            // The page is advanced before the request; the catch block moves it back so that a
            // retry asks for the same page again.
            page += 1
        }
        try {
            val w = UserRepository.getShotLocations(page, SHOT_LOCATION_PAGE_SIZE)
            locations = if (isRefresh) w.records else locations + w.records
            total = w.total
            // Keeps totalPages at least 1 even if the server reports 0 for an empty result, so
            // page 1 never counts as having more pages.
            totalPages = w.totalPages.coerceAtLeast(1)
        } catch (e: Exception) {
            // Only the append path rolls the page back and sets the failure flag; a failed refresh
            // just leaves page at 1 and shows the toast, which falls back to a fixed text when the
            // exception has no message.
            if (!isRefresh) { page -= 1; loadMoreFailed = true }
            Toast.makeText(context, e.message ?: "加载失败", Toast.LENGTH_SHORT).show()
        } finally {
            isLoading = false
            isLoadingMore = false
        }
    }

    // 首次进页拉第一页
    LaunchedEffect(Unit) { loadData(true) }

    ScaffoldBackground {
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            TopBar(title = "追光机位", onBack = { AppNav.pop() }, true, true)

            // The full-screen spinner shows only while nothing has loaded yet; if the first load
            // fails, the empty view appears instead, because isLoading is then false and the list
            // is empty.
            if (isLoading && locations.isEmpty()) {
                LoadingView()
            } else if (locations.isEmpty()) {
                EmptyView()
            } else {
                LazyColumn(
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = AppDimensions.spacingLg),
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
                ) {
                    // 汇总头（共 N 个常拍机位）
                    item {
                        Text(
                            "共 $total 个常拍机位",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            modifier = Modifier.padding(bottom = AppDimensions.spacingXs)
                        )
                    }
                    // The index is part of the key, so two records with the same location text
                    // still get distinct keys.
                    itemsIndexed(
                        locations,
                        key = { i, loc -> "${loc.location}_$i" }
                    ) { index, loc ->
                        LocationCard(
                            location = loc,
                            rank = index + 1,
                            onClickAddress = {
                                showFullAddress = loc.location
                            }
                        )
                    }
                    // 滑到底部自动加载更多
                    item {
                        // After a failed load-more, isLoadingMore goes back to false and the
                        // footer's idle branch, with its LaunchedEffect, enters composition again;
                        // without the flag and this reset, that would start the same failing
                        // request over and over while the footer stays on screen.
                        DisposableEffect(Unit) { onDispose { loadMoreFailed = false } }
                        LoadMoreFooter(
                            isLoadingMore = isLoadingMore,
                            hasMore = page < totalPages,
                            hasItems = locations.isNotEmpty(),
                            onLoadMore = { if (!loadMoreFailed) scope.launch { loadData(false) } }
                        )
                    }
                }
            }
        }
    }

    // The dialog is composed outside ScaffoldBackground and stays up until onDismiss clears the
    // address.
    if (showFullAddress != null) {
        FullAddressDialog(
            address = showFullAddress!!,
            onDismiss = { showFullAddress = null }
        )
    }
}

/**
 * 高频地点卡片。
 * 排名序号(≤3高亮) + 地址 / 拍摄次数·预测次数·最近日期 + 均分 / 出片率。
 */
@Composable
private fun LocationCard(
    location: ShotLocation,
    rank: Int,
    onClickAddress: () -> Unit
) {
    val colors = AppTheme.colors
    // The rank comes from the list index plus one, so the top three highlighted entries follow the
    // order in which the server returned the records.
    Row(
        Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 排名序号（前三高亮）
        Box(
            Modifier
                .size(28.dp)
                .background(
                    if (rank <= 3) colors.primaryLighter else colors.backgroundSecondary,
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "$rank",
                color = if (rank <= 3) colors.primary else colors.textTertiary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }

        Column(
            Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd)
        ) {
            // The address is cut to one line here, so the tap that opens the full-address dialog
            // is the way to read long addresses.
            Text(
                location.location,
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.clickable { onClickAddress() }
            )
            Row(
                Modifier.padding(top = AppDimensions.spacingXs),
                verticalAlignment = Alignment.Top
            ) {
                // Shoot count, prediction count and the latest date share a single ellipsized
                // line, so the date is the first part cut off on narrow cards.
                Text(
                    "${location.shootCount} 次拍摄 · ${location.predictionCount} 次预测 · 最近 ${formatShotDate(location.lastShootDate)}",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // 右侧：均分(按分数着色) + 出片率
        Column(horizontalAlignment = Alignment.End) {
            // Locations with no average score show the "未评分" label in place of a colored score.
            if (location.avgScore != null) {
                val s = location.avgScore
                Text(
                    "${jsNumberText(s)}分",
                    color = shotScoreColor(s),
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Bold
                )
            } else {
                Text(
                    "未评分",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontSm
                )
            }
            Text(
                "出片率 ${jsNumberText(location.successRate)}%",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}

/** 均分着色：≥76 success / ≥56 warning / ≥31 primary / 其余 danger。 */
@Composable
private fun shotScoreColor(score: Double): Color {
    val colors = AppTheme.colors
    // The checks run from high to low and the first match wins, so 75.9 gives warning, 76.0 gives
    // success and 30.9 falls through to danger.
    return when {
        score >= 76.0 -> colors.success
        score >= 56.0 -> colors.warning
        score >= 31.0 -> colors.primary
        else -> colors.danger
    }
}


/** yyyy-MM-dd… → "6月22日"；不足 10 位返回 "—"，解析失败返回原串。 */
private fun formatShotDate(dateStr: String?): String {
    // Only the first 10 characters are read, so anything after the date part, such as a time, is
    // ignored.
    if (dateStr == null || dateStr.length < 10) return "—"
    val parts = dateStr.substring(0, 10).split("-")
    // A string of at least 10 characters that lacks two hyphens in its first 10 characters comes
    // back unchanged.
    if (parts.size < 3) return dateStr
    // toIntOrNull drops leading zeros, so a month field of "06" and a day field of "09" become
    // "6月9日".
    val m = parts[1].toIntOrNull() ?: return dateStr
    val d = parts[2].toIntOrNull() ?: return dateStr
    return "${m}月${d}日"
}

/** 加载更多 footer（自动触发 + 底部状态文案）。 */
@Composable
private fun LoadMoreFooter(
    isLoadingMore: Boolean,
    hasMore: Boolean,
    hasItems: Boolean,
    onLoadMore: () -> Unit
) {
    val colors = AppTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The footer has three states: a spinner while a page loads, an end marker once all pages
        // are in, and otherwise an invisible trigger.
        if (isLoadingMore) {
            androidx.compose.material3.CircularProgressIndicator(
                Modifier.size(AppDimensions.iconMd),
                color = colors.primary,
                strokeWidth = 2.dp
            )
            Text("加载中...", color = colors.textTertiary, fontSize = 11.sp,
                modifier = Modifier.padding(start = 6.dp))
        } else if (!hasMore && hasItems) {
            Text("— 已经到底了 —", color = colors.textTertiary, fontSize = 11.sp)
        } else {
            // The effect runs each time this branch enters composition, and that includes the
            // moment just after a load finishes; loadData's own guards and the caller's failure
            // flag stop extra requests.
            LaunchedEffect(Unit) { onLoadMore() }
        }
    }
}

/**
 * The centered spinner with its label, shown only before the first page has arrived.
 */
@Composable
private fun LoadingView() {
    Column(
        Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        androidx.compose.material3.CircularProgressIndicator(
            Modifier.size(32.dp),
            color = AppTheme.colors.primary,
            strokeWidth = 3.dp
        )
        Text(
            "加载中...",
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.padding(top = AppDimensions.spacingSm)
        )
    }
}

/**
 * The placeholder shown when loading has finished and the list is empty, which also covers a first
 * load that failed.
 */
@Composable
private fun EmptyView() {
    val colors = AppTheme.colors
    Column(
        Modifier.fillMaxSize().padding(horizontal = AppDimensions.spacingLg),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("📍", fontSize = 48.sp)
        Text(
            "还没有常拍机位",
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            modifier = Modifier.padding(top = AppDimensions.spacingMd)
        )
        Text(
            "上传实拍照片或归档记录后，这里会展示你的追光机位",
            color = colors.textTertiary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = AppDimensions.spacingXs)
        )
    }
}
