/*
 * Shows a map of recommended shooting spots above a list of cards for the same spots, with a drag
 * handle that resizes the split between them. LocationMapPage keeps one LocationMapState per
 * recordId: it starts the state's load, redraws markers whenever the map or the locations change,
 * and forwards card taps to the state for navigation. The state also drives the toast and the
 * navigation-app picker sheet. numberedBadge and dotBadge paint marker icons onto bitmaps with
 * Canvas and return them as AMap BitmapDescriptors. LocationCard chooses its colours from score
 * bands and its direction label from the prediction mode.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.platform.map.AmapMapContainer
import com.jaltara.snapwhen.platform.nav.NavAppConfig
import com.jaltara.snapwhen.ui.component.NavAppPickerSheet
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * The ratios are fractions of the measured content height below the top bar. With 1000 px, the map
 * starts at 450 px and can be dragged between 150 and 850 px.
 */
private const val MAP_HEIGHT_INIT_RATIO = 0.45f
private const val MAP_HEIGHT_MIN_RATIO = 0.15f
private const val MAP_HEIGHT_MAX_RATIO = 0.85f

// 默认地图中心（坐标为 0 时使用，北京）
private const val DEFAULT_CENTER_LAT = 39.9042
private const val DEFAULT_CENTER_LNG = 116.4074

/**
 * The arguments lat, lon, myLat and myLon are copied into the state on every recomposition.
 * predictMode, address, selectedDate and recordId are read only when the state is created.
 */
@Composable
fun LocationMapPage(
    lat: Double,
    lon: Double,
    myLat: Double,
    myLon: Double,
    predictMode: String,
    address: String,
    selectedDate: String,
    recordId: String
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The state is rebuilt only when recordId changes. A change to predictMode, address or
    // selectedDate alone keeps the existing instance and its values.
    val state = remember(recordId) {
        LocationMapState(
            scope = scope,
            context = context,
            predictMode = predictMode,
            address = address,
            selectedDate = selectedDate,
            recordId = recordId
        )
    }
    // These assignments run on each recomposition, so the state always holds the coordinates last
    // passed in, even when the state itself was reused.
    state.centerLat = lat
    state.centerLng = lon
    state.myLat = myLat
    state.myLng = myLon

    // 高德地图实例
    var aMap by remember { mutableStateOf<AMap?>(null) }

    // Keyed on the state instance, so loading runs once per created state, which means once per
    // recordId.
    LaunchedEffect(state) { state.load() }

    // 打点
    LaunchedEffect(aMap, state.locations) {
        val map = aMap ?: return@LaunchedEffect
        state.drawMarkers(map)
    }

    // Toast
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .wrapContentWidth()
            .widthIn(max = AppDimensions.contentMaxWidth)
    ) {
        // ── 自定义标题栏 ──
        MapTopBar()

        // ── 可拖拽分割布局 ──
        val contentHeightPx = remember { mutableIntStateOf(0) }
        var mapHeightPx by remember { mutableIntStateOf(0) }
        // This is the map height captured when a drag begins. Each drag offset is added to this
        // fixed base, not to a height that keeps moving.
        var dragStartPx by remember { mutableIntStateOf(0) }

        // 初始高度 = 内容高度 * 比例
        LaunchedEffect(contentHeightPx.intValue) {
            mapHeightPx = (contentHeightPx.intValue * MAP_HEIGHT_INIT_RATIO).toInt()
        }

        // 将像素转 Dp 用于实际尺寸
        val density = LocalDensity.current
        // Before the first measurement mapHeightPx is 0, which gives a zero-height map. The
        // coercion keeps a negative value from reaching height().
        val mapHeightDp = with(density) { mapHeightPx.coerceAtLeast(0).toDp() }

        // weight(1f) gives this column all the height left after the top bar. That height is what
        // contentHeightPx measures.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .onSizeChanged { contentHeightPx.intValue = it.height }
        ) {
            // 上半部分：高德地图
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(mapHeightDp)
                    .background(AppTheme.colors.backgroundSecondary)
            ) {
                // 坐标为 0 时用默认中心
                val mapCenterLat = if (lat != 0.0) lat else DEFAULT_CENTER_LAT
                val mapCenterLng = if (lon != 0.0) lon else DEFAULT_CENTER_LNG
                AmapMapContainer(
                    modifier = Modifier.fillMaxSize(),
                    initialLat = mapCenterLat,
                    initialLng = mapCenterLng,
                    initialZoom = 13f,
                    onMapReady = { map -> aMap = map }
                )
            }

            // 拖拽把手
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp)
                    .background(AppTheme.colors.card)
                    .pointerInput(contentHeightPx.intValue) {
                        var dragOffset = 0f
                        detectVerticalDragGestures(
                            onDragStart = {
                                dragStartPx = mapHeightPx
                                dragOffset = 0f
                            },
                            onVerticalDrag = { change, dragAmount ->
                                change.consume()
                                dragOffset += dragAmount
                                val total = contentHeightPx.intValue
                                // 限制在最小/最大比例之间
                                mapHeightPx = (dragStartPx + dragOffset.toInt()).coerceIn(
                                    (total * MAP_HEIGHT_MIN_RATIO).toInt(),
                                    (total * MAP_HEIGHT_MAX_RATIO).toInt()
                                )
                            }
                        )
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .width(40.dp)
                        .height(4.dp)
                        .background(Color(0xFFCBD2E1), RoundedCornerShape(AppDimensions.radiusFull))
                )
            }

            // 列表
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(
                        RoundedCornerShape(
                            topStart = AppDimensions.radiusXl,
                            topEnd = AppDimensions.radiusXl
                        )
                    )
                    .background(AppTheme.colors.card)
            ) {
                Text(
                    text = "共 ${state.locations.size} 个推荐拍摄地",
                    modifier = Modifier.padding(
                        start = AppDimensions.spacingLg,
                        top = AppDimensions.spacingSm,
                        end = AppDimensions.spacingLg,
                        bottom = AppDimensions.spacingSm
                    ),
                    color = AppTheme.colors.textTertiary,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Medium
                )

                // An empty list shows the empty state. That view covers both the loading phase and
                // a finished load with no results.
                if (state.locations.isEmpty()) {
                    EmptyRecommendation(state = state)
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(
                            state.locations,
                            key = { "${it.name}_${it.latitude}_${it.longitude}" }
                        ) { loc ->
                            LocationCard(
                                location = loc,
                                index = state.locations.indexOf(loc),
                                predictMode = state.predictMode,
                                onClick = { state.navigateTo(loc) }
                            )
                        }
                        // A trailing item adds bottom space after the last card inside the
                        // scrolling list.
                        item {
                            Spacer(modifier = Modifier.height(AppDimensions.spacingLg))
                        }
                    }
                }
            }
        }
    }
    }

    // 导航应用选择面板
    NavAppPickerSheet(
        visible = state.showNavPicker,
        onDismiss = { state.showNavPicker = false },
        destinationName = state.selected?.name ?: "",
        destinationDistance = state.selected?.let { "${"%.1f".format(it.distanceMeters / 1000)}km" } ?: "",
        installedApps = NavAppConfig.CANDIDATES,
        onAppSelected = { candidate, remember -> state.handleNavSelected(candidate.appId, remember) }
    )
}

// ──────────────────────────────────────────────
// 地图工具方法：Canvas 打点
// ──────────────────────────────────────────────

/** 带编号的圆形标记 */
fun numberedBadge(context: Context, number: Int): BitmapDescriptor {
    val size = 72
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val cx = size / 2f
    val cr = cx - 3f

    // The fill is drawn first and the white stroke second, so the ring sits on top of the fill's
    // edge.
    Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = 0xFFF28C38.toInt() }
        .let { canvas.drawCircle(cx, cx, cr, it) }
    Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f; color = 0xFFFFFFFF.toInt() }
        .let { canvas.drawCircle(cx, cx, cr, it) }

    Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The text size is 45% of the bitmap, which is 32.4 px. Paint.Align.CENTER centres the
        // text horizontally on cx.
        color = 0xFFFFFFFF.toInt(); textSize = size * 0.45f
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); textAlign = Paint.Align.CENTER
    }.let { p ->
        val fm = p.fontMetrics
        // ascent is negative and descent positive. Subtracting their average from cx moves the
        // baseline down so the glyphs sit vertically centred in the circle.
        canvas.drawText(number.toString(), cx, cx - (fm.ascent + fm.descent) / 2f, p)
    }

    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

/** 实心小圆点 */
fun dotBadge(context: Context, fill: Int): BitmapDescriptor {
    // This uses the same construction as numberedBadge, with a 48 px bitmap, a radius of 21 px and
    // a fill colour chosen by the caller.
    val size = 48
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val cx = size / 2f
    val cr = cx - 3f

    Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = fill }
        .let { canvas.drawCircle(cx, cx, cr, it) }
    Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f; color = 0xFFFFFFFF.toInt() }
        .let { canvas.drawCircle(cx, cx, cr, it) }

    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

// ──────────────────────────────────────────────
// 标题栏
// ──────────────────────────────────────────────

@Composable
private fun MapTopBar() {
    // A back control on the left, a weighted title and an empty 60 dp box on the right. The box
    // reserves space on the right so the title is not pushed toward the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppTheme.colors.card)
            .padding(horizontal = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.clickable { AppNav.pop() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "‹",
                color = AppTheme.colors.textPrimary,
                fontSize = 20.sp
            )
            Text(
                text = "返回",
                color = AppTheme.colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier.padding(start = 2.dp)
            )
        }

        Text(
            text = "推荐拍摄地",
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Row(modifier = Modifier.width(60.dp)) {}
    }
}

// ──────────────────────────────────────────────
// 空状态
// ──────────────────────────────────────────────

@Composable
private fun EmptyRecommendation(state: LocationMapState) {
    // The 100 dp top padding places the empty-state content below the count header inside the list
    // area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 100.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "📍",
            fontSize = 48.sp,
            color = AppTheme.colors.textTertiary.copy(alpha = 0.3f)
        )
        Text(
            text = if (state.loading) "获取中..." else "暂无推荐拍摄地",
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontMd,
            modifier = Modifier.padding(top = AppDimensions.spacingMd)
        )
        // The retry button appears only after loading has finished and the state has a non-empty
        // record id. Tapping it calls load again.
        if (!state.loading && state.recordIdValue().isNotEmpty()) {
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingLg)
                    .background(AppTheme.colors.primary, RoundedCornerShape(AppDimensions.radiusMd))
                    .clickable { state.load() }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Text(text = "重新获取", color = Color.White, fontSize = AppDimensions.fontSm)
            }
        }
    }
}

// ──────────────────────────────────────────────
// 卡片
// ──────────────────────────────────────────────

@Composable
fun LocationCard(
    location: LocationRecommendation,
    index: Int,
    predictMode: String,
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    // A fractional score is truncated toward zero by toInt, so 79.9 falls in the 60–79 band.
    val score = location.score.toInt()

    // Background bands are 80 and above, 60 to 79, 40 to 59, and below 40. For example, 45 gets
    // primaryLighter and 30 gets dangerBg.
    val scoreBg = when {
        score >= 80 -> colors.successBg
        score >= 60 -> colors.warningBg
        score >= 40 -> colors.primaryLighter
        else -> colors.dangerBg
    }
    // The text colour has only three bands. Scores 40 to 59 and scores below 40 both use primary,
    // so only the background tells them apart.
    val scoreColor = when {
        score >= 80 -> colors.success
        score >= 60 -> colors.warning
        else -> colors.primary
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .border(1.dp, colors.borderLight, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable { onClick() }
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = 14.dp,
                bottom = 12.dp
            )
    ) {
        // 头部
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The rank badge uses the score colours, so the tint of the number reflects the
            // location's score.
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .height(36.dp)
                    .background(scoreBg, RoundedCornerShape(18.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = (index + 1).toString(),
                    color = scoreColor,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
            }
            Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
                Text(
                    text = location.name,
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Row(modifier = Modifier.padding(top = 2.dp)) {
                    Text(
                        text = "${"%.1f".format(location.distanceMeters / 1000)}km",
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontSm
                    )
                    // westOpen is checked first, so if both flags are true only the open label
                    // appears. When neither flag is true, which includes null, no label is shown.
                    when {
                        location.westOpen == true -> Text(
                            text = if (predictMode == "sunrise") "· 东向开阔" else "· 西向开阔",
                            color = colors.success,
                            fontSize = AppDimensions.fontSm,
                            modifier = Modifier.padding(start = AppDimensions.spacingXs)
                        )
                        location.westBlocked == true -> Text(
                            text = if (predictMode == "sunrise") "· 东向遮挡" else "· 西向遮挡",
                            color = colors.warning,
                            fontSize = AppDimensions.fontSm,
                            modifier = Modifier.padding(start = AppDimensions.spacingXs)
                        )
                    }
                }
            }
            Text(
                text = "$score 分",
                color = scoreColor,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .background(scoreBg, RoundedCornerShape(AppDimensions.radiusFull))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            )
        }

        // 推荐理由
        if (location.reason.isNotEmpty()) {
            Text(
                text = location.reason,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm)
            )
        }

        // 地址
        if (location.address.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(top = AppDimensions.spacingXs)
            ) {
                Text(text = "📍", fontSize = AppDimensions.fontSm)
                Text(
                    text = location.address,
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontSm,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(start = 4.dp)
                )
            }
        }

        // 导航底部栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm, bottom = 2.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "🧭", fontSize = AppDimensions.fontSm)
            Text(
                text = "导航前往",
                color = colors.textOrange,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 4.dp)
            )
        }
    }
}
