/*
 * Holds Compose-observable state for a map page that lists recommended shooting spots and hands
 * navigation off to an external app. load fetches recommendations for the current
 * centerLat/centerLng, which callers set first, and stores them in locations. drawMarkers then
 * renders those spots, plus the center and own-position markers, onto an AMap. navigateTo stores
 * selected and either launches the default navigation app or raises showNavPicker.
 * handleNavSelected consumes the picker's choice and relies on selected having been set by
 * navigateTo.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.NavAppRepository
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.platform.nav.NavAppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LocationMapState(
    private val scope: CoroutineScope,
    private val context: Context,
    val predictMode: String,
    private val address: String,
    private val selectedDate: String,
    private val recordId: String,
) {
    /**
     * 0.0 means unset for these coordinates: drawMarkers skips the center or own-position marker
     * when either of its coordinates is 0.0, while load sends whatever values are current.
     */
    var centerLat by mutableStateOf(0.0)
    var centerLng by mutableStateOf(0.0)
    var myLat by mutableStateOf(0.0)
    var myLng by mutableStateOf(0.0)
    var locations by mutableStateOf<List<LocationRecommendation>>(emptyList())
    var loading by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)
    var selected by mutableStateOf<LocationRecommendation?>(null)
    var showNavPicker by mutableStateOf(false)

    fun recordIdValue(): String = recordId

    fun load() {
        // Skips fetching when recordId is empty or a fetch is already marked as running.
        if (recordId.isEmpty() || loading) return
        scope.launch {
            loading = true
            try {
                // Only a predictMode of exactly "sunrise" uses SunriseRepository; any other value,
                // including empty, goes to SunsetRepository.
                locations = if (predictMode == "sunrise")
                    SunriseRepository.getLocations(address, centerLat, centerLng, selectedDate, 5000.0, recordId)
                else
                    SunsetRepository.getLocations(address, centerLat, centerLng, selectedDate, 5000.0, recordId)
            } catch (e: Exception) {
                // On failure locations keeps its previous value, and the toast shows the exception
                // message or the fallback text.
                toastMessage = e.message ?: "获取推荐拍摄地失败，请稍后重试"
            } finally {
                // Reset in finally so that a failed fetch still lets load run again.
                loading = false
            }
        }
    }

    fun drawMarkers(map: AMap) {
        // Any map error is swallowed here, so a failed draw leaves a partial marker set rather
        // than throwing.
        runCatching {
            // Clearing first keeps repeated calls from stacking duplicate markers.
            map.clear()
            // For example, i = 2 gives the title "3. name", badge 3 and zIndex 2, and a
            // distanceMeters of 2340 shows as 2.3km.
            locations.forEachIndexed { i, loc ->
                map.addMarker(
                    MarkerOptions()
                        .position(LatLng(loc.latitude, loc.longitude))
                        .title("${i + 1}. ${loc.name}")
                        .snippet("评分: ${loc.score.toInt()}分 | 距离: ${"%.1f".format(loc.distanceMeters / 1000)}km")
                        .icon(numberedBadge(context, i + 1))
                        .anchor(0.5f, 0.5f)
                        .zIndex(i.toFloat())
                )
            }
            if (centerLat != 0.0 && centerLng != 0.0) {
                // The zIndex values 99 and 100 keep these two markers above the numbered ones
                // while there are fewer than 99 locations.
                map.addMarker(
                    MarkerOptions()
                        .position(LatLng(centerLat, centerLng))
                        .title("预测地点")
                        .snippet(address)
                        .icon(dotBadge(context, 0xFF4DA8DA.toInt()))
                        .anchor(0.5f, 0.5f)
                        .zIndex(99f)
                )
            }
            if (myLat != 0.0 && myLng != 0.0) {
                map.addMarker(
                    MarkerOptions()
                        .position(LatLng(myLat, myLng))
                        .title("我的位置")
                        .snippet("当前位置")
                        .icon(dotBadge(context, 0xFF34B76F.toInt()))
                        .anchor(0.5f, 0.5f)
                        .zIndex(100f)
                )
            }
        }
    }

    fun navigateTo(loc: LocationRecommendation) {
        selected = loc
        scope.launch {
            val defaultId = SnapwhenAppState.defaultNavAppId
            if (defaultId.isNotEmpty()) {
                // return@launch ends the coroutine only when the launch succeeded; otherwise
                // control falls through to showing the picker.
                val launched = launch(defaultId, loc)
                if (launched) return@launch
            }
            showNavPicker = true
        }
    }

    fun handleNavSelected(appId: String, alwaysUse: Boolean) {
        showNavPicker = false
        // The picker is closed before the null check, so it is dismissed even when nothing is
        // selected.
        val loc = selected ?: return
        scope.launch {
            if (alwaysUse) {
                // A failure to save the default is ignored, and navigation is still attempted.
                runCatching { NavAppRepository.setDefaultApp(appId) }
            }
            if (!launch(appId, loc)) {
                toastMessage = "拉起导航应用失败，请稍后重试"
            }
        }
    }

    private fun launch(appId: String, loc: LocationRecommendation): Boolean {
        // An appId missing from CANDIDATES yields false without calling the repository.
        val app = NavAppConfig.CANDIDATES.find { it.appId == appId } ?: return false
        return NavAppRepository.launchNavigation(context, app, loc.latitude, loc.longitude, loc.name)
    }
}
