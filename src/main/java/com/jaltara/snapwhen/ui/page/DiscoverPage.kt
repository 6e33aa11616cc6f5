/*
 * Shows the discover tab: a header with a city picker, a type filter, sort chips, and a two-column
 * grid of spot cards that loads more items as the user scrolls near its end. All data and flags
 * live in one DiscoverState, held by a ViewModel so it outlives this composition. The composables
 * read that state and call its methods. Tab switches trigger first-time city resolution or replay
 * of pending updates, and scrolling triggers loadMore. The city sheet writes the picked code and
 * name back before a refresh. Toast messages are shown once and then cleared.
 */
package com.jaltara.snapwhen.ui.page

import android.content.Context
import android.widget.Toast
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.SpotShareItem
import com.jaltara.snapwhen.domain.util.formatDistance
import com.jaltara.snapwhen.domain.util.isSunriseType
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.CitySelectResult
import com.jaltara.snapwhen.ui.component.SegmentedFilter
import com.jaltara.snapwhen.ui.component.SegmentedFilterOption
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.TabIndex
import com.jaltara.snapwhen.ui.page.discover.DiscoverState
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

/** Keeps the tab's city, filters and list while another page is on top of Main. */
private class DiscoverHolder(context: Context) : ViewModel() {
    /**
     * The state is built on viewModelScope, so its coroutines are cancelled when the holder is
     * cleared, not when this page leaves composition.
     */
    val state = DiscoverState(viewModelScope, context)
}

/**
 * The first string of each option is the value handed to changeTypeMode and compared with
 * state.typeMode; the second is the visible label.
 */
private val TYPE_OPTIONS = listOf(
    SegmentedFilterOption("all", "全部"),
    SegmentedFilterOption("sunset", "日落"),
    SegmentedFilterOption("sunrise", "日出"),
)
/**
 * Pairs of the value stored in state.sortBy and its chip label; the page draws the chips in this
 * order.
 */
private val SORT_OPTIONS = listOf("recommend" to "推荐", "latest" to "最新", "distance" to "距离")

/**
 * 发现 tab：按城市浏览机位，按类型筛选、按推荐 / 最新 / 距离排序，点赞，进入机位详情。
 */
@Composable
fun DiscoverPage() {
    val context = LocalContext.current
    // Only the application context reaches the ViewModel, which lives longer than the composition.
    // The factory lambda runs only when the owner's store has no DiscoverHolder yet, so later
    // compositions reuse the same state.
    val state = viewModel { DiscoverHolder(context.applicationContext) }.state
    // This scope is tied to the composition; the city list load launched from the header is
    // cancelled if the page leaves.
    val scope = rememberCoroutineScope()
    val colors = AppTheme.colors
    // Held here so the load-more effect below can observe the grid's layout.
    val gridState = rememberLazyGridState()

    // Starts true so the login hint does not flash before the tab effect has read the token.
    var loggedIn by remember { mutableStateOf(true) }

    // 切到发现 tab 时：首次解析城市，之后应用详情页留下的删除 / 屏蔽 / 点赞。
    // 机位接口需登录（未登录的请求会被带去登录页），未登录时只提示。
    LaunchedEffect(SnapwhenAppState.currentTab) {
        // The effect restarts on every tab change; a switch to any other tab returns at once.
        if (SnapwhenAppState.currentTab != TabIndex.DISCOVER) return@LaunchedEffect
        // Read again on each visit, so a login finished on another page counts the next time this
        // tab is shown.
        loggedIn = TokenManager.isLoggedIn()
        if (!loggedIn) return@LaunchedEffect
        // An empty cityCode means no city has been resolved yet, so the first visit locates or
        // resolves one, with the app's address city passed in. Later visits only apply the updates
        // that detail pages left behind.
        if (state.cityCode.isEmpty()) state.locateOrResolveCity(SnapwhenAppState.addressCity)
        else state.applyPendingSpotUpdate()
    }

    LaunchedEffect(gridState) {
        // Emits the index of the last visible item, or 0 when nothing is laid out. A load starts
        // from the second-to-last spot: with 20 spots, index 18 or higher. The footer's index
        // equals spots.size, so it triggers too. With an empty list, 0 >= -2 would hold, which is
        // why the isNotEmpty check comes first.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last -> if (state.spots.isNotEmpty() && last >= state.spots.size - 2) state.loadMore() }
    }

    // Keyed on the message text, so each new message is shown once. Clearing it removes this block
    // on the next composition, and the same text set again later shows again.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .statusBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("拍摄机位", modifier = Modifier.weight(1f), color = colors.textPrimary, fontSize = AppDimensions.fontXl, fontWeight = FontWeight.Bold)
            // Priority: the locating label, then the chosen city name, then the prompt to pick
            // one.
            Text(
                text = "📍 " + when {
                    state.isLocatingCity -> "定位中..."
                    state.cityName.isNotEmpty() -> state.cityName
                    else -> "选择城市"
                } + " ▾",
                modifier = Modifier
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .background(colors.card)
                    .clickable {
                        // The sheet opens at once, while the city lists load in the background and
                        // fill it in when they arrive.
                        state.showCitySelector = true
                        scope.launch { state.loadCities() }
                    }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
            )
        }
        // The type change is left to the state, which owns any reload that follows.
        SegmentedFilter(
            options = TYPE_OPTIONS,
            selectedValue = state.typeMode,
            modifier = Modifier.padding(horizontal = AppDimensions.spacingLg),
            onSelectedChange = { state.changeTypeMode(it) },
        )
        Row(
            modifier = Modifier.padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            SORT_OPTIONS.forEach { (value, label) ->
                val active = state.sortBy == value
                Text(
                    text = label,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(if (active) colors.primary else Color.Transparent)
                        .clickable(enabled = !active) {
                            // The active chip is disabled, so only a different sort reaches here.
                            // The new value is stored before refresh so the reload uses it.
                            state.sortBy = value
                            state.refresh()
                        }
                        .padding(horizontal = 14.dp, vertical = 5.dp),
                    color = if (active) Color.White else colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        when {
            // Order matters: login is checked first, then a missing city, then an empty result. A
            // list that is empty while still loading falls through to the grid so its footer
            // spinner shows.
            !loggedIn -> DiscoverHint("登录后查看各城市的拍摄机位", Modifier.clickable { AppNav.push("Login") })
            state.cityCode.isEmpty() -> DiscoverHint(if (state.isLocatingCity) "正在定位当前城市..." else "选择城市，查看当地的拍摄机位")
            state.spots.isEmpty() && !state.loading -> DiscoverHint("「${state.cityName}」暂无机位，去分享第一个吧")
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                state = gridState,
                modifier = Modifier.fillMaxSize().padding(horizontal = AppDimensions.spacingLg),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                // Keys by spot id so appended pages and like toggles keep each card's identity.
                // The lazy grid requires every id in the list to be distinct.
                items(state.spots, key = { it.id }) { spot ->
                    DiscoverSpotCard(
                        spot = spot,
                        onClick = { AppNav.push("SpotDetail", mapOf("spotId" to spot.id.toString())) },
                        onLike = { state.toggleLike(spot) },
                    )
                }
                // The footer spans both columns. It is the item whose index equals spots.size.
                item(span = { GridItemSpan(2) }) {
                    Box(Modifier.fillMaxWidth().padding(vertical = AppDimensions.spacingMd), contentAlignment = Alignment.Center) {
                        // Shows the spinner while loading, the end marker once hasMore is false,
                        // and otherwise an empty box; the next page then comes from the scroll
                        // effect.
                        if (state.loading) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = colors.primary, strokeWidth = 2.dp)
                        else if (!state.hasMore) Text("没有更多了", color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                    }
                }
            }
        }
    }

    // The sheet's visibility is a state flag, so it stays open or closed across recompositions and
    // returns to tab visits.
    if (state.showCitySelector) {
        CitySelectorSheet(state, onDismiss = { state.showCitySelector = false }) { picked ->
            state.showCitySelector = false
            // Code and name are written before refresh so the reload and the header both use the
            // picked city.
            state.cityCode = picked.cityCode
            state.cityName = picked.cityName
            state.refresh()
        }
    }
}

@Composable
private fun DiscoverHint(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a click handler passed in covers the whole hint area.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontBase)
    }
}

@Composable
private fun DiscoverSpotCard(spot: SpotShareItem, onClick: () -> Unit, onLike: () -> Unit) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .clickable(onClick = onClick),
    ) {
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(1f)) {
            // Uses the cover image, or the first photo when the cover is empty, or an empty URL
            // when there are no photos.
            CachedImage(url = spot.coverUrl.ifEmpty { spot.photoUrls.firstOrNull().orEmpty() }, modifier = Modifier.fillMaxSize())
            // Any fraction in the score is dropped by toInt, so 87.9 shows as 87. Only a sunrise
            // type gets the sunrise label; every other type is shown as sunset.
            Text(
                text = (if (isSunriseType(spot.predictType)) "日出 " else "日落 ") + spot.score.toInt(),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .background(Color(0x80000000), CircleShape)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = AppDimensions.fontXs,
            )
        }
        Column(modifier = Modifier.padding(AppDimensions.spacingSm)) {
            Text(spot.title, color = colors.textPrimary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(modifier = Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // Uses the district, or the city when the district is null or empty, plus the
                // formatted distance when one is present. Null parts are dropped by listOfNotNull,
                // so no stray " · " appears.
                Text(
                    text = listOfNotNull(spot.districtName?.takeIf { it.isNotEmpty() } ?: spot.cityName, spot.distance?.let { formatDistance(it) })
                        .joinToString(" · "),
                    modifier = Modifier.weight(1f),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // This inner clickable takes the tap, so liking a spot does not also open its
                // detail page.
                Text(
                    text = (if (spot.liked) "❤️ " else "🤍 ") + spot.likeCount,
                    modifier = Modifier.clickable(onClick = onLike).padding(horizontal = 4.dp, vertical = 2.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }
    }
}

/** 城市选择：搜索、重新定位、有机位的城市、热门城市、按首字母分组的全部城市。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CitySelectorSheet(state: DiscoverState, onDismiss: () -> Unit, onSelect: (CitySelectResult) -> Unit) {
    val colors = AppTheme.colors
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colors.card,
    ) {
        // Capped at 90% of the height so the weighted list below scrolls inside the sheet.
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.9f).padding(horizontal = AppDimensions.spacingLg)) {
            Text("选择城市", color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
            // Each keystroke stores the query and rebuilds the letter groups, so the list filters
            // as the user types.
            OutlinedTextField(
                value = state.citySearch,
                onValueChange = {
                    state.citySearch = it
                    state.rebuildCityGroups()
                },
                modifier = Modifier.fillMaxWidth().padding(vertical = AppDimensions.spacingSm),
                singleLine = true,
                placeholder = { Text("搜索城市名或首字母", color = colors.textTertiary) },
            )
            Text(
                text = if (state.isLocatingCity) "📍 定位中..." else "📍 定位当前城市",
                modifier = Modifier
                    .clickable {
                        // The sheet closes first, and the new location then comes through the
                        // state's city fields.
                        onDismiss()
                        state.autoLocateCurrentCity()
                    }
                    .padding(vertical = AppDimensions.spacingSm),
                color = colors.primary,
                fontSize = AppDimensions.fontBase,
            )
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The spot-city and hot-city chips show only with a blank query. While searching,
                // only the rebuilt letter groups are listed.
                if (state.citySearch.isBlank()) {
                    if (state.spotCities.isNotEmpty()) {
                        // Both chip sections map to (code, name, count) triples so one CityChips
                        // layout serves both.
                        item { CityChips("有机位的城市", state.spotCities.map { Triple(it.cityCode, it.cityName, it.spotCount) }, onSelect) }
                    }
                    item { CityChips("热门城市", state.hotCities.map { Triple(it.cityCode, it.cityName, it.spotCount) }, onSelect) }
                }
                // Each group adds a letter header keyed by group.key, followed by its cities.
                state.cityGroups.forEach { group ->
                    item(key = group.key) {
                        Text(group.letter, modifier = Modifier.padding(top = AppDimensions.spacingMd), color = colors.textTertiary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Bold)
                    }
                    // Row keys join the letter, code and name, so a city listed under two letters
                    // still gets two distinct keys.
                    items(group.cities, key = { group.letter + it.cityCode + it.cityName }) { city ->
                        Text(
                            text = city.cityName,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onSelect(CitySelectResult(city.cityCode, city.cityName)) }
                                .padding(vertical = 10.dp),
                            color = colors.textPrimary,
                            fontSize = AppDimensions.fontBase,
                        )
                    }
                }
                // Trailing space so the last city is not flush with the sheet's bottom edge.
                item { Spacer(Modifier.padding(bottom = AppDimensions.spacingXl)) }
            }
        }
    }
}

/** 一组城市标签：code、名称、机位数 */
@Composable
private fun CityChips(title: String, cities: List<Triple<String, String, Int>>, onSelect: (CitySelectResult) -> Unit) {
    val colors = AppTheme.colors
    Column(modifier = Modifier.padding(top = AppDimensions.spacingSm)) {
        Text(title, color = colors.textSecondary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
        // Lays the chips out in rows of three.
        cities.chunked(3).forEach { row ->
            Row(modifier = Modifier.padding(top = AppDimensions.spacingSm), horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)) {
                // A positive count is appended to the name, for example "name 12"; a count of zero
                // shows the name alone.
                row.forEach { (code, name, count) ->
                    Text(
                        text = if (count > 0) "$name $count" else name,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(AppDimensions.radiusMd))
                            .background(colors.backgroundSecondary)
                            .clickable { onSelect(CitySelectResult(code, name)) }
                            .padding(vertical = 8.dp, horizontal = 6.dp),
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontSm,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Pads a short last row with weighted spacers so every chip keeps a third of the
                // width. For example, 7 cities give rows of 3, 3 and 1, and the last row gets 2
                // spacers.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
