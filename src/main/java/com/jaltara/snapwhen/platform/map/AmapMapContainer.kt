/*
 * Hosts an AMap TextureMapView inside Compose, or a placeholder when AmapSupport.isReady is false.
 * The factory builds the view, calls onCreate(null), moves the camera, applies default UI controls
 * and then the caller's uiSettings, and registers a load listener that calls onMapReady at most
 * once. The created view is stored in the mapView state so the lifecycle observer can forward
 * resume and pause to it. AndroidView's onRelease pauses and destroys the view and clears that
 * state, while the effect's dispose only pauses.
 */
package com.jaltara.snapwhen.platform.map

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 默认地图中心点。 */
const val DEFAULT_CENTER_LAT: Double = 39.9042
const val DEFAULT_CENTER_LNG: Double = 116.4074

/**
 * 高德地图容器。
 *
 * - 使用 [TextureMapView]；
 * - 通过 LifecycleEventObserver 转发 onResume/onPause；
 * - 构造后立即调用 onCreate(null)。
 *
 * @param initialLat 初始中心纬度
 * @param initialLng 初始中心经度
 * @param initialZoom 初始缩放等级
 * @param uiSettings 配置回调，调用方可在初始化完成后改 ui 行为
 * @param onMapReady 地图首次加载完成时回调一次
 */
@Composable
fun AmapMapContainer(
    modifier: Modifier = Modifier,
    initialLat: Double = DEFAULT_CENTER_LAT,
    initialLng: Double = DEFAULT_CENTER_LNG,
    initialZoom: Float = 12f,
    uiSettings: (AMap) -> Unit = {},
    onMapReady: (AMap) -> Unit = {},
) {
    // 高德未就绪：渲染占位。
    if (!AmapSupport.isReady) {
        // Returning here skips all map setup, so no view is created and the observer below is
        // never registered.
        MapUnavailablePlaceholder(modifier)
        return
    }

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Null before the factory runs and after release, so the observer's safe calls do nothing in
    // those windows.
    val mapView = remember { mutableStateOf<TextureMapView?>(null) }
    // Remembered across recompositions so repeated map-loaded events cannot call onMapReady a
    // second time.
    val readyCalled = remember { mutableStateOf(false) }

    // The factory is rebuilt whenever any key changes; the lambda keys are compared by equality,
    // so lambdas whose identity changes each recomposition also produce a new factory.
    val factory = remember(initialLat, initialLng, initialZoom, uiSettings, onMapReady) {
        { ctx: Context ->
            TextureMapView(ctx).also { view ->
                view.onCreate(null)
                // Read only after onCreate(null), which has to run on the view before its map is
                // used.
                val aMap = view.map
                aMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(initialLat, initialLng),
                        initialZoom,
                    ),
                )
                aMap.uiSettings.apply {
                    isMyLocationButtonEnabled = false
                    isZoomControlsEnabled = true
                    isScaleControlsEnabled = true
                    isCompassEnabled = true
                }
                // Runs after the defaults, so the caller can override them, for example by turning
                // the my-location button back on.
                uiSettings(aMap)
                aMap.setOnMapLoadedListener {
                    if (!readyCalled.value) {
                        readyCalled.value = true
                        onMapReady(aMap)
                    }
                }
                // Publishes the view so the lifecycle observer and onRelease can reach it.
                mapView.value = view
            }
        }
    }

    AndroidView(
        factory = factory,
        modifier = modifier,
        // 生命周期由下面 DisposableEffect 中的 LifecycleEventObserver 统一托管；释放时销毁地图。
        onRelease = { view ->
            view.onPause()
            view.onDestroy()
            mapView.value = null
        },
    )

    // 生命周期：映射到 Compose DisposableEffect。
    DisposableEffect(lifecycleOwner) {
        // Only resume and pause are forwarded; every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.value?.onResume()
                Lifecycle.Event.ON_PAUSE  -> mapView.value?.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Only pauses here; destroying is left to onRelease, so the view is not destroyed
            // twice.
            mapView.value?.onPause()
            // onDestroy 由 AndroidView 的 onRelease 统一处理。
        }
    }
}

/** 地图不可用时的占位组件，文案反映不同原因（未同意隐私/未配置 Key）。 */
@Composable
fun MapUnavailablePlaceholder(modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier.background(colors.backgroundSecondary),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(AppDimensions.spacingXl),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🗺️", fontSize = AppDimensions.font2xl)
            // If isConfigured is false, this shows the unavailable title; otherwise it shows the
            // privacy-consent prompt.
            Text(
                if (!AmapSupport.isConfigured) "地图暂不可用" else "需同意隐私政策后使用地图",
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
            // Uses the same isConfigured condition as the title, so the title and the detail line
            // always describe the same reason.
            Text(
                if (!AmapSupport.isConfigured)
                    "地图服务正在配置中，可先使用搜索或手动输入地点"
                else
                    "地图与地点搜索会收集设备与位置信息，用于展示周边地点",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm,
                textAlign = TextAlign.Center,
            )
        }
    }
}
