package com.jaltara.snapwhen.ui.page.home

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.domain.util.deduplicateAddressParts
import com.jaltara.snapwhen.platform.location.LocationFetcher
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class HomeState(private val scope: CoroutineScope) {
    /**
     * 检查登录状态，如果 token 无效则跳转登录页。
     * 返回 true 表示可继续执行需要登录的操作。
     */
    private suspend fun checkLoginAndRedirect(): Boolean {
        // An exception outside the refresh step blocks the action (returns false) but does not
        // navigate to Login.
        return try {
            if (!com.jaltara.snapwhen.data.local.TokenManager.isLoggedIn()) {
                com.jaltara.snapwhen.ui.nav.AppNav.replace("Login")
                return false
            }
            // 先检查 accessToken 是否未过期
            if (com.jaltara.snapwhen.data.local.TokenManager.isAccessTokenValid()) return true
            // Token 已过期，尝试获取有效的 accessToken
            try {
                com.jaltara.snapwhen.data.api.AuthRepository.ensureValidAccessToken()
                true
            } catch (e: Exception) {
                // 判断是否为网络错误
                val msg = e.message ?: ""
                // Failures whose message contains one of these substrings count as network errors.
                // The user stays on the page and the check returns true, so a flaky connection
                // does not force a login.
                val isNetworkError = msg.contains("网络请求失败") || msg.contains("服务繁忙") || msg.contains("网络") || msg.contains("超时") || msg.contains("连接")
                if (isNetworkError) {
                    // 网络错误不跳转登录页，返回 true
                    true
                } else {
                    // 其他错误跳转登录页
                    com.jaltara.snapwhen.ui.nav.AppNav.replace("Login")
                    false
                }
            }
        } catch (e: Exception) {
            // 其他异常也阻止操作
            false
        }
    }

    fun onLocationPermissionResult(fineGranted: Boolean) {
        // Only a denied fine-location permission shows the precise-location tip.
        if (!fineGranted) showPreciseLocationTip = true
    }

    fun locateCurrentPosition(context: Context) {
        scope.launch {
            locating = true
            address = "定位中..."
            try {
                val fix = LocationFetcher.fetchBest(context) ?: run {
                    address = ""
                    locating = false
                    errorMsg = "定位失败，请手动输入地址"
                    return@launch
                }
                // Rounds to three decimals before storing and geocoding, e.g. 31.23456 →
                // Math.round(31234.56) = 31235 → 31.235.
                val lat = Math.round(fix.lat * 1000) / 1000.0
                val lon = Math.round(fix.lng * 1000) / 1000.0
                currentLat = lat
                currentLon = lon

                // The coordinates are stored before reverse geocoding, so they are kept even if no
                // address is found.
                addressLat = lat
                addressLon = lon
                addressHasCoords = true

                val result = reverseGeocode(context, lat, lon)
                if (result != null) {
                    val display = result.fullAddress.ifEmpty { result.parts.deduplicateAddressParts() }
                        .ifEmpty { String.format(Locale.US, "%.3f, %.3f", lat, lon) }
                    address = display
                    addressCity = result.city
                    addressDistrict = result.district
                    addressPlace = result.place
                } else {
                    address = String.format(Locale.US, "%.3f, %.3f", lat, lon)
                }
                locating = false
                evaluateByMode()
            } catch (e: Exception) {
                address = ""
                locating = false
                errorMsg = "定位失败，请手动输入地址"
            }
        }
    }

    private suspend fun reverseGeocode(
        context: Context,
        lat: Double,
        lon: Double
    ): ReverseGeoResult? {
        val serverResult = runCatching {
            SunsetRepository.reverseGeocode(lat, lon)
        }.getOrNull()

        // The server answer is used only when it reports success with a non-empty address. A
        // thrown server error becomes null via runCatching, and both cases fall through to the
        // device Geocoder.
        if (serverResult != null && serverResult.success && serverResult.address.isNotEmpty()) {
            // 从结构化字段中去掉为空的部分
            val hierarchyParts = listOf(
                serverResult.city,
                serverResult.district,
                serverResult.place
            ).filter { it.isNotEmpty() }
            return ReverseGeoResult(
                parts = hierarchyParts,
                city = serverResult.city,
                district = serverResult.district,
                place = serverResult.place,
                fullAddress = serverResult.address
            )
        }

        return reverseGeocodeLocal(context, lat, lon)
    }

    private suspend fun reverseGeocodeLocal(
        context: Context,
        lat: Double,
        lon: Double
    ): ReverseGeoResult? = withContext(Dispatchers.IO) {
        // Without a Geocoder backend this returns null, and the caller shows the coordinates
        // instead.
        if (!android.location.Geocoder.isPresent()) return@withContext null
        val geocoder = Geocoder(context, Locale.CHINA)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33+ getFromLocation reports through a callback. The callback is bridged
                // into this suspend call, and the first of up to 5 candidates with the most fields
                // is resumed.
                val result = suspendCancellableCoroutine<ReverseGeoResult?> { cont ->
                    geocoder.getFromLocation(lat, lon, 5) { addresses ->
                        // 选取字段最丰富的一条
                        val best = if (addresses.isEmpty()) null else pickMostDetailed(addresses)
                        cont.resume(best?.let {
                            // Maps adminArea to city and locality to district. The finer fields
                            // are joined with spaces into place, skipping null or empty ones.
                            ReverseGeoResult(
                                parts = listOf(
                                    it.adminArea, it.locality,
                                    it.subAdminArea, it.subLocality,
                                    it.thoroughfare, it.featureName, it.premises
                                ).filterNotNull(),
                                city = it.adminArea.orEmpty(),
                                district = it.locality.orEmpty(),
                                place = listOf(it.subAdminArea, it.subLocality, it.thoroughfare, it.featureName, it.premises)
                                    .filter { s -> !s.isNullOrEmpty() }
                                    .joinToString(" ")
                            )
                        })
                    }
                }
                result
            } else {
                // Before API 33 this call blocks, which is why the whole function runs on
                // Dispatchers.IO.
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(lat, lon, 5)
                val best = if (addresses.isNullOrEmpty()) null else pickMostDetailed(addresses)
                best?.let {
                    ReverseGeoResult(
                        parts = listOf(
                            it.adminArea, it.locality,
                            it.subAdminArea, it.subLocality,
                            it.thoroughfare, it.featureName, it.premises
                        ).filterNotNull(),
                        city = it.adminArea.orEmpty(),
                        district = it.locality.orEmpty(),
                        place = listOf(it.subAdminArea, it.subLocality, it.thoroughfare, it.featureName, it.premises)
                            .filter { s -> !s.isNullOrEmpty() }
                            .joinToString(" ")
                    )
                }
            }
        } catch (_: Exception) { null }
    }

    /**
     * 从 Geocoder 返回的候选列表中选取字段最丰富（非空字段最多）的一条。
     */
    private fun pickMostDetailed(addresses: List<Address>): Address {
        fun detailCount(a: Address): Int = listOf(
            a.adminArea,
            a.locality,
            a.subAdminArea,
            a.subLocality,
            a.thoroughfare,
            a.featureName,
            a.premises
        ).count { !it.isNullOrEmpty() }
        // Callers pass only non-empty lists. On a tie, maxByOrNull keeps the earlier candidate.
        return addresses.maxByOrNull { detailCount(it) } ?: addresses[0]
    }

    companion object
}
