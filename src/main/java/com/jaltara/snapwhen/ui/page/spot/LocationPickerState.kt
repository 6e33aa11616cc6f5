/*
 * Holds the Compose-observable state of a place picker. search() runs geocoding for the trimmed
 * keyword in the supplied scope, drops unusable candidates and preselects the first result.
 * searching and hasSearched bracket each request, and errors go to toastMessage. select and
 * isSelected track the user's choice.
 */
package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.SunsetRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class LocationPickerState(
    private val scope: CoroutineScope,
    hasInit: Boolean,
    initLat: Double,
    initLng: Double,
) {
    // 用户当前位置（地图锚点），无已存坐标时为 0
    val userLat: Double = if (hasInit) initLat else 0.0
    val userLng: Double = if (hasInit) initLng else 0.0

    var keyword by mutableStateOf("")
    var results by mutableStateOf<List<PoiCandidate>>(emptyList())
    var searching by mutableStateOf(false)
    var hasSearched by mutableStateOf(false)
    var selected by mutableStateOf<PoiCandidate?>(null)
    var toastMessage by mutableStateOf<String?>(null)

    var mapAvailable by mutableStateOf(false)

    fun search() {
        val kw = keyword.trim()
        // Blank keywords are ignored, and a call made while a request is in flight does nothing.
        if (kw.isEmpty() || searching) return
        scope.launch {
            // Earlier results and the earlier selection are cleared before the request, so old
            // matches never show beside a new keyword.
            searching = true
            hasSearched = false
            results = emptyList()
            selected = null
            try {
                val result = SunsetRepository.geocode(kw)
                val mapped = result.candidates?.map { c -> c.toPoiCandidate() } ?: emptyList()
                // 过滤无效 POI（坐标为0或名称为空）
                val valid = mapped.filter { it.lat != 0.0 && it.lng != 0.0 && it.name.isNotEmpty() }
                if (valid.isNotEmpty()) {
                    results = valid
                    // The first valid candidate is preselected.
                    selected = valid.first()
                } else if (result.success) {
                    // API 返回成功但无候选，用 coords 兜底
                    val coords = result.coords
                    // The fallback needs at least a latitude and a longitude; otherwise results
                    // stay empty.
                    if (coords != null && coords.size >= 2) {
                        val fb = PoiCandidate(
                            lat = coords[0], lng = coords[1],
                            name = kw,
                            address = result.message ?: kw,
                            city = "", district = "",
                        )
                        results = listOf(fb)
                        selected = fb
                    }
                }
            } catch (e: Exception) {
                toastMessage = e.message ?: "搜索失败，请重试"
            } finally {
                searching = false
                // This runs in finally, so a failed search still counts as searched, which
                // separates "nothing found" from "not searched yet".
                hasSearched = true
            }
        }
    }

    fun select(item: PoiCandidate) {
        selected = item
    }

    // 按坐标近似比较判断是否为当前选中项
    fun isSelected(item: PoiCandidate): Boolean {
        val sel = selected ?: return false
        // Each axis may differ by under 0.0001 degrees, so 30.12345 and 30.12340 (a gap of
        // 0.00005) count as the same place.
        return abs(sel.lat - item.lat) < 0.0001 && abs(sel.lng - item.lng) < 0.0001
    }
}
