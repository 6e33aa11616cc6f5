/*
 * Shows a full-screen picker where the user searches for a place, taps one result and confirms it
 * as a location. The remembered LocationPickerState holds the keyword, search flags, results,
 * selection and pending toast, and the composables here only read it or write it back through
 * callbacks. The AMap instance arrives asynchronously through onMapReady. Two effects keyed on it
 * keep a single marker, plus the camera, in step with the current selection. Confirming copies the
 * selection, with coordinates rounded to three decimals, into SnapwhenAppState.pickedLocation,
 * then pops the page off AppNav.
 */
package com.jaltara.snapwhen.ui.page.spot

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.GeocodeCandidate
import com.jaltara.snapwhen.platform.location.PickedLocation
import com.jaltara.snapwhen.platform.map.AmapMapContainer
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Fallback map center used when the caller passes no usable initial point; see hasInitialCenter.
 */
private const val DEFAULT_CENTER_LAT = 39.9042
private const val DEFAULT_CENTER_LNG = 116.4074

/**
 * Maps a geocoder hit onto the list model. When the address is empty, the label falls back to
 * "lng, lat" text, so a hit at lng 120.5, lat 30.25 shows "120.5, 30.25" as its address.
 */
internal fun GeocodeCandidate.toPoiCandidate(): PoiCandidate = PoiCandidate(
    lat = lat,
    lng = lng,
    name = name,
    address = address.ifEmpty { "$lng, $lat" },
    city = cityname,
    district = adname,
)

/** 地图区固定高度（dp）。 */
private const val PICKER_MAP_HEIGHT_DP = 220

/**
 * 定位选点页：**整页一屏**（顶栏 → 地图固定高度 → 搜索 → 结果列表填满剩余空间），不整页滚动。
 */
@Composable
fun LocationPickerPage(
    initLat: Double,
    initLng: Double,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Zero in either coordinate counts as "no initial center". A caller passing (0.0, 0.0) as a
    // "not set" value gets the default center at zoom 11 instead of zoom 14.
    val hasInitialCenter = initLat != 0.0 && initLng != 0.0
    // remember keeps one state object across recompositions, so the keyword, results and selection
    // survive redraws. Because it has no keys, changing initLat or initLng later does not rebuild
    // it.
    val state = remember { LocationPickerState(scope, hasInitialCenter, initLat, initLng) }
    // Sits outside remember, so this assignment runs again on every recomposition, not just the
    // first.
    state.mapAvailable = true

    // Null until AmapMapContainer reports the map as ready. The marker effect below does nothing
    // while it is null.
    var aMap by remember { mutableStateOf<AMap?>(null) }
    // At most one marker exists; later selections move it instead of adding another.
    var marker by remember { mutableStateOf<Marker?>(null) }

    // The effect is keyed on the message text and clears it after showing, so each new message is
    // shown once. Once cleared to null, the effect leaves composition, and the same text set again
    // later is shown again.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    // Render the selected POI on the map (move or add the marker).
    LaunchedEffect(state.selected, aMap) {
        // Keyed on both the selection and the map, so a result picked before the map is ready is
        // drawn as soon as onMapReady supplies it.
        val map = aMap ?: return@LaunchedEffect
        val picked = state.selected ?: return@LaunchedEffect
        val pos = LatLng(picked.lat, picked.lng)
        // An existing marker only has its position moved; addMarker runs only when none exists
        // yet.
        marker?.let { it.position = pos } ?: run {
            marker = map.addMarker(
                MarkerOptions()
                    .position(pos)
                    .title(picked.name)
                    .snippet(picked.address)
            )
        }
        // Zoom 16 is closer than either starting zoom (14 or 11), so picking a result always zooms
        // in on it.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 16f))
    }

    // Drop the marker when the map changes or the page leaves.
    DisposableEffect(aMap) {
        // Runs when aMap changes as well as when the page leaves, so a replaced map never keeps a
        // stale Marker reference and the next selection adds a fresh one.
        onDispose {
            marker?.remove()
            marker = null
        }
    }

    /**
     * Full background; content uses weight so the top and POI list fit on one screen (no whole-scroll).
     *（不整页滚动）
     */
    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            // Confirm does nothing without a selection. Otherwise it stores the pick, with each
            // coordinate passed through round3, in SnapwhenAppState before popping, so the shared
            // value is set by the time this page is gone.
            PickerTopBar(
                canConfirm = state.selected != null,
                onCancel = { AppNav.pop() },
                onConfirm = {
                    val pick = state.selected ?: return@PickerTopBar
                    SnapwhenAppState.pickedLocation = PickedLocation(
                        lat = round3(pick.lat),
                        lng = round3(pick.lng),
                        address = pick.address,
                        placeName = pick.name,
                        cityName = pick.city,
                        districtName = pick.district,
                    )
                    AppNav.pop()
                },
            )

            // Map with a fixed height (not flexed away).
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PICKER_MAP_HEIGHT_DP.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Starts at the caller's point at zoom 14 when hasInitialCenter holds, and
                // otherwise at the default center at the wider zoom 11.
                AmapMapContainer(
                    modifier = Modifier.fillMaxSize(),
                    initialLat = if (hasInitialCenter) initLat else DEFAULT_CENTER_LAT,
                    initialLng = if (hasInitialCenter) initLng else DEFAULT_CENTER_LNG,
                    initialZoom = if (hasInitialCenter) 14f else 11f,
                    onMapReady = { aMap = it },
                )
            }

            // Typing only updates state.keyword; a search starts only through the button, which
            // calls state.search().
            SearchBar(
                keyword = state.keyword,
                searching = state.searching,
                onKeywordChange = { state.keyword = it },
                onSearch = { state.search() },
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "搜索结果",
                    modifier = Modifier.weight(1f),
                    color = AppTheme.colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Medium,
                )
                // The count appears only after a search has run, so "0 places" is never shown
                // before the first search.
                if (state.hasSearched) {
                    Text(
                        text = "共 ${state.results.size} 个地点",
                        color = AppTheme.colors.textTertiary,
                        fontSize = AppDimensions.fontXs,
                    )
                }
            }

            // weight(1f) gives this box all height left after the top bar, the fixed map, the
            // search bar and the header row, so only the list scrolls.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // Branch order matters. A running search shows the spinner even while old results
                // exist. An empty list means "not found" only after a search, and before that it
                // shows the input prompt.
                when {
                    state.searching -> ResultHint(
                        icon = null,
                        title = "搜索中...",
                        subtitle = "",
                    )
                    state.hasSearched && state.results.isEmpty() -> ResultHint(
                        icon = "🔍",
                        title = "未找到相关地点",
                        subtitle = "尝试更具体的关键词，如地名+标志建筑",
                    )
                    state.results.isEmpty() -> ResultHint(
                        icon = "📍",
                        title = "在上方搜索框输入地点名称",
                        subtitle = "如：\"奥林匹克公园\"、\"故宫角楼\"",
                    )
                    else -> LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 20.dp, top = 12.dp, end = 20.dp),
                    ) {
                        // LazyColumn requires unique keys, so each result needs a distinct
                        // lat/lng/name triple. The index comes from indexOf, the first equal
                        // element, and ResultRow shows it 1-based.
                        items(
                            items = state.results,
                            key = { "${it.lat}_${it.lng}_${it.name}" },
                        ) { item ->
                            ResultRow(
                                item = item,
                                index = state.results.indexOf(item),
                                selected = item == state.selected,
                                onClick = { state.selected = item },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Rounds to three decimals with Math.round, which rounds halves up toward positive infinity. For
 * example, 39.90456 becomes 39905 / 1000.0 = 39.905, and -1.2345 becomes -1234 / 1000.0 = -1.234.
 */
private fun round3(value: Double): Double = Math.round(1000 * value) / 1000.0

@Composable
private fun PickerTopBar(
    canConfirm: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(colors.card)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "取消",
            modifier = Modifier
                .clickable(onClick = onCancel)
                .padding(vertical = 8.dp),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
        )
        Text(
            text = "选择机位位置",
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // With no selection, the confirm slot shows empty text and its click is disabled, which
        // keeps the title centered without a visible button.
        Text(
            text = if (canConfirm) "确定" else "",
            modifier = Modifier
                .clickable(enabled = canConfirm, onClick = onConfirm)
                .padding(vertical = 8.dp),
            color = if (canConfirm) colors.primary else colors.textTertiary,
            fontSize = AppDimensions.fontBase,
        )
    }
}

@Composable
private fun SearchBar(
    keyword: String,
    searching: Boolean,
    onKeywordChange: (String) -> Unit,
    onSearch: () -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The placeholder is a separate Text drawn under the transparent TextField in the same
            // Box, so it shows only while the keyword is empty.
            if (keyword.isEmpty()) {
                Text(
                    text = "搜索地点名称，如：奥林匹克公园·仰山",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontBase,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextField(
                value = keyword,
                onValueChange = onKeywordChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                ),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
            )
        }
        // The button ignores taps while the keyword is empty or a search is running.
        val enabled = keyword.isNotEmpty() && !searching
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .height(44.dp)
                .background(
                    if (keyword.isNotEmpty()) colors.primary else colors.textTertiary,
                    RoundedCornerShape(AppDimensions.radiusFull),
                )
                .clickable(enabled = enabled, onClick = onSearch)
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (searching) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = "搜索",
                    color = Color.White,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun ResultRow(
    item: PoiCandidate,
    index: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = AppTheme.colors
    // The first padding sits outside the background and click area, leaving a 4dp gap between
    // rows. The second padding sits inside, so the whole padded row is tappable and highlighted.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .background(
                if (selected) colors.primaryLighter else Color.Transparent,
                RoundedCornerShape(AppDimensions.radiusMd),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(if (selected) colors.primary else colors.background, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = (index + 1).toString(),
                color = if (selected) Color.White else colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold,
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
        ) {
            Text(
                text = item.name,
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = item.address,
                modifier = Modifier.padding(top = 2.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (selected) {
            Text(
                text = "✓",
                color = colors.textOrange,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun ResultHint(
    icon: String?,
    title: String,
    subtitle: String,
) {
    val colors = AppTheme.colors

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // A null icon means "loading" and draws a spinner, which is how the searching state is
        // shown.
        if (icon == null) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = colors.primary,
                strokeWidth = 3.dp,
            )
        } else {
            Text(icon, color = colors.textTertiary.copy(alpha = 0.4f), fontSize = 36.sp)
        }
        Text(
            text = title,
            modifier = Modifier.padding(top = 12.dp),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
        )
        // An empty subtitle is skipped, so the loading hint shows only its title.
        if (subtitle.isNotEmpty()) {
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 4.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm,
            )
        }
    }
}
