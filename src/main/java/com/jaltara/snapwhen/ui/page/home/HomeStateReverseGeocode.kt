/*
 * Resolves coordinates to a ReverseGeoResult with the platform Geocoder in the device locale,
 * using the blocking call on the calling thread, and picks the most detailed of up to five
 * matches. Parts run from province to street, with locality or else subAdminArea as the second
 * level, then premises or else the feature name. The place field prefers featureName over
 * premises, the reverse of parts, and fullAddress stays empty.
 */
package com.jaltara.snapwhen.ui.page.home

import android.content.Context
import android.location.Geocoder
import com.jaltara.snapwhen.domain.util.truncateToPlaceLevel
import java.util.Locale

/** 本地 Geocoder 反查坐标；无结果或出错时返回 null。 */
@Suppress("DEPRECATION")
fun HomeState.reverseGeocodeLocal(
    context: Context,
    latitude: Double,
    longitude: Double,
): HomeState.ReverseGeoResult? {
    try {
        val geocoder = Geocoder(context, Locale.getDefault())
        val results = geocoder.getFromLocation(latitude, longitude, 5)
        if (results.isNullOrEmpty()) return null

        val best = pickMostDetailed(results)
        val poiName = best.featureName ?: ""
        val premises = best.premises ?: ""

        val parts = mutableListOf<String>()
        if (!best.adminArea.isNullOrEmpty()) parts += best.adminArea
        val locality = best.locality
        val subAdmin = best.subAdminArea
        if (!locality.isNullOrEmpty()) {
            parts += locality
        } else if (!subAdmin.isNullOrEmpty()) {
            parts += subAdmin
        }
        if (!best.subLocality.isNullOrEmpty()) parts += best.subLocality
        if (!best.thoroughfare.isNullOrEmpty()) parts += best.thoroughfare
        val placeName = if (premises.isNotEmpty()) premises else poiName
        if (placeName.isNotEmpty()) parts += placeName

        // locality 为空时退用 adminArea，subAdminArea 为空时退用 subLocality
        val city = if (locality.isNullOrEmpty()) best.adminArea ?: "" else locality
        val district = if (subAdmin.isNullOrEmpty()) best.subLocality ?: "" else subAdmin

        val displayAddress = truncateToPlaceLevel(poiName.ifEmpty { premises })
        return HomeState.ReverseGeoResult(parts, city, district, displayAddress)
    } catch (_: Exception) {
        return null
    }
}
