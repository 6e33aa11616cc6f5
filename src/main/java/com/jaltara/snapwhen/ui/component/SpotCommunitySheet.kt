/*
 * Shows the photo spots of one city in a modal bottom sheet, laid out as a two-column card grid
 * under a header, three sort chips and a tap-to-load-more footer. SpotCommunitySheet decides
 * whether the sheet exists at all and wraps SpotCommunitySheetContent, which can also be composed
 * on its own, as the preview does. The caller owns all state: the sort key, the spot list and the
 * loading and paging flags come in as parameters. Every interaction (sort change, like, load more,
 * card tap, collapse) goes back through a callback, and nothing here changes local state.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Locale

/**
 * Hosts the content in a Material 3 modal bottom sheet and passes every parameter through
 * unchanged, with onDismiss doubling as the content's collapse action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpotCommunitySheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    cityName: String = "",
    sortBy: String = "recommend",
    spots: List<SpotCardItem> = emptyList(),
    isLocatingCity: Boolean = false,
    loading: Boolean = false,
    hasMore: Boolean = true,
    onSortChange: (String) -> Unit = {},
    onLikeToggle: (SpotCardItem) -> Unit = {},
    onLoadMore: () -> Unit = {},
    onClickSpot: (SpotCardItem) -> Unit = {}
) {
    // While not visible nothing is composed, so the sheet state below is dropped, and showing the
    // sheet again starts from a fresh state.
    if (!visible) return

    // Skipping the partially expanded state makes the sheet open straight to full expansion
    // instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // With the drag handle removed, the header's collapse pill is the visible close control, and
    // it ends in the same onDismiss as a swipe or scrim tap.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        dragHandle = null,
        shape = RoundedCornerShape(topStart = AppDimensions.radius2xl, topEnd = AppDimensions.radius2xl, bottomStart = 0.dp, bottomEnd = 0.dp),
        containerColor = AppTheme.colors.card
    ) {
        SpotCommunitySheetContent(
            cityName = cityName,
            sortBy = sortBy,
            spots = spots,
            isLocatingCity = isLocatingCity,
            loading = loading,
            hasMore = hasMore,
            onSortChange = onSortChange,
            onLikeToggle = onLikeToggle,
            onLoadMore = onLoadMore,
            onClickSpot = onClickSpot,
            onCollapse = onDismiss
        )
    }
}

/**
 * Lays out the header, the sort chips, a divider and a scrolling grid inside a column capped at
 * 90% of the available height; the grid takes whatever height the fixed parts leave.
 */
@Composable
fun SpotCommunitySheetContent(
    modifier: Modifier = Modifier,
    cityName: String = "",
    sortBy: String = "recommend",
    spots: List<SpotCardItem> = emptyList(),
    isLocatingCity: Boolean = false,
    loading: Boolean = false,
    hasMore: Boolean = true,
    onSortChange: (String) -> Unit = {},
    onLikeToggle: (SpotCardItem) -> Unit = {},
    onLoadMore: () -> Unit = {},
    onClickSpot: (SpotCardItem) -> Unit = {},
    /** 「收起」按钮的回调，由外层关闭面板 */
    onCollapse: () -> Unit = {}
) {
    val colors = AppTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(0.90f)
            .background(colors.card)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = AppDimensions.spacingXl, end = AppDimensions.spacingXl, top = AppDimensions.spacingSm, bottom = AppDimensions.spacingMd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the title take the leftover width, so the collapse pill keeps its
            // size and a long city name is cut off with an ellipsis.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("📍", fontSize = AppDimensions.fontBase)
                // While the city is being located, a placeholder replaces cityName in the title,
                // so an empty or stale name is not shown.
                val cityTitle = if (isLocatingCity) "正在定位" else cityName
                Text(
                    text = "全部机位 · $cityTitle",
                    modifier = Modifier.padding(start = 4.dp),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Row(
                modifier = Modifier
                    .height(28.dp)
                    .background(colors.backgroundSecondary, CircleShape)
                    .clickable(onClick = onCollapse)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("▴", color = colors.textSecondary, fontSize = 10.sp)
                Text(
                    "收起",
                    modifier = Modifier.padding(start = 2.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // Each chip compares its own key with sortBy, so exactly one chip is highlighted only when
        // sortBy is one of these three keys; the default "recommend" highlights the first.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimensions.spacingXl, vertical = AppDimensions.spacingMd),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            SortChip("推荐", "recommend", sortBy, onSortChange)
            SortChip("最新", "latest", sortBy, onSortChange)
            SortChip("距离", "distance", sortBy, onSortChange)
        }
        HorizontalDividerThin()

        // The weight gives the grid the rest of the capped height. Because it is a plain scrolling
        // column and not a lazy list, every card is composed at once.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimensions.spacingLg)
        ) {
            // Splits the list into rows of two; for example, five spots give rows of 2, 2 and 1.
            // An empty list draws only the bottom spacer and possibly the load-more row.
            spots.chunked(2).forEach { pair ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    pair.forEach { spot ->
                        SpotCard(
                            spot = spot,
                            onClick = { onClickSpot(spot) },
                            onLike = { onLikeToggle(spot) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // A lone card in the last row would otherwise take the whole width through its
                    // weight; the spacer holds the other half, so the card keeps the same width as
                    // the others.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(AppDimensions.spacing2xl))
            // The load-more row is hidden while a load is in progress, so repeated taps cannot ask
            // for the same page twice. Loading only starts on a tap, never when scrolling reaches
            // the end.
            if (hasMore && !loading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clickable(onClick = onLoadMore),
                    contentAlignment = Alignment.Center
                ) {
                    Text("加载更多", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
                }
            }
        }
    }
}

/**
 * Draws one pill-shaped sort option that is filled with the primary color when its value equals
 * the current sort key.
 */
@Composable
private fun SortChip(
    text: String,
    value: String,
    sortBy: String,
    onSortChange: (String) -> Unit
) {
    val colors = AppTheme.colors
    val active = sortBy == value
    // Tapping the active chip does nothing, so onSortChange fires only on a real change of sort
    // key.
    Box(
        modifier = Modifier
            .height(28.dp)
            .background(if (active) colors.primary else Color.Transparent, CircleShape)
            .clickable { if (!active) onSortChange(value) }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (active) Color.White else colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Draws a full-width divider one dp high in the theme's light border color.
 */
@Composable
private fun HorizontalDividerThin() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(AppTheme.colors.borderLight)
    )
}

/**
 * Draws one square cover card with an optional score badge in the top corner and a bottom strip
 * holding the title, location and like control.
 */
@Composable
private fun SpotCard(
    spot: SpotCardItem,
    onClick: () -> Unit,
    onLike: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    val isDark = AppTheme.isDark
    // Padding comes first so the bottom gap sits outside the rounded background. The clip after
    // the background keeps the cover image and the click ripple inside the rounded corners.
    Box(
        modifier = modifier
            .padding(bottom = AppDimensions.spacingMd)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onClick)
    ) {
        Box(modifier = Modifier.aspectRatio(1f)) {
            // An empty coverUrl gets a placeholder drawn at 135 degrees from primaryLight to
            // primaryDark, so every card keeps the same square look.
            if (spot.coverUrl.isNotEmpty()) {
                CachedImage(
                    url = spot.coverUrl,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .angledGradientBackground(
                            angleDeg = 135f,
                            stops = listOf(
                                colors.primaryLight to 0f,
                                colors.primaryDark to 1f
                            )
                        )
                )
            }

            // Copying the score into a local value lets the null and positive checks smart-cast
            // it. The badge needs a non-empty sourceRecordId and a score above zero; a null or
            // zero score hides it.
            val score = spot.score
            if (spot.sourceRecordId.isNotEmpty() && score != null && score > 0) {
                Row(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(ScoreLevel.color(score, isDark), CircleShape)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "实拍",
                        fontSize = AppDimensions.fontXs,
                        color = ComponentScrim.white80
                    )
                    Text(
                        text = score.toString(),
                        fontSize = AppDimensions.fontSm,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // The strip's background goes from transparent at its top to the second stop at its
            // bottom. The 28dp top padding leaves room for that fade above the white text.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .angledGradientBackground(
                        angleDeg = 180f,
                        stops = listOf(
                            Color.Transparent to 0f,
                            Color(0xB3000000) to 1f
                        )
                    )
                    .padding(start = 8.dp, end = 8.dp, top = 28.dp, bottom = 8.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                Column(modifier = Modifier.weight(1f).padding(end = 4.dp)) {
                    Text(
                        text = spot.title,
                        color = Color.White,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Row(
                        modifier = Modifier.padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("📍", fontSize = 10.sp, color = ComponentScrim.white70)
                        // With a district name the line reads district and distance, so 3200.0
                        // becomes "静安 · 3.2km". Without one it falls back to cityName only, and
                        // the distance is not shown.
                        Text(
                            text = if (spot.districtName.isNotEmpty()) {
                                "${spot.districtName} · ${formatDistance(spot.distance)}"
                            } else {
                                spot.cityName
                            },
                            modifier = Modifier.padding(start = 2.dp),
                            color = ComponentScrim.white70,
                            fontSize = AppDimensions.fontXs,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }

                // The heart and count are drawn straight from the item. Tapping only calls onLike,
                // so the icon and count change only when the caller passes an updated item.
                Row(
                    modifier = Modifier
                        .background(ComponentScrim.darkThirty, CircleShape)
                        .clickable(onClick = onLike)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(if (spot.liked) "❤️" else "🤍", fontSize = 12.sp)
                    Text(
                        text = spot.likeCount.toString(),
                        fontSize = AppDimensions.fontXs,
                        color = Color.White,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Values under 1000 are shown as whole meters, truncated, so 999.9 gives "999m". Larger values
 * become kilometers with one decimal, so 3200.0 gives "3.2km". The fixed locale stops the device
 * locale from changing the decimal separator.
 */
private fun formatDistance(distance: Double): String {
    return if (distance < 1000) "${distance.toInt()}m" else String.format(Locale.CHINA, "%.1fkm", distance / 1000)
}

/**
 * Renders four sample spots in two full rows with the default sort and paging flags, so the first
 * chip is highlighted and the load-more row is visible.
 */
@Preview
@Composable
private fun SpotCommunitySheetContentPreview() {
    SnapwhenTheme {
        SpotCommunitySheetContent(
            cityName = "上海",
            spots = listOf(
                SpotCardItem(id = 1L, title = "武康路街角", districtName = "静安", distance = 3200.0, score = 95, likeCount = 24, cityName = "上海", sourceRecordId = "r1"),
                SpotCardItem(id = 2L, title = "淮海中路", districtName = "徐汇", distance = 5100.0, score = 88, likeCount = 18, cityName = "上海", sourceRecordId = "r2"),
                SpotCardItem(id = 3L, title = "外滩观景", districtName = "黄浦", score = 92, likeCount = 45, sourceRecordId = "r3"),
                SpotCardItem(id = 4L, title = "田子坊", districtName = "黄浦", distance = 800.0, likeCount = 6, sourceRecordId = "r4")
            ),
            onCollapse = {}
        )
    }
}
