package com.jaltara.snapwhen.platform.location

import android.content.Context
import android.location.Geocoder

import com.jaltara.snapwhen.data.api.SunsetRepository

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolve the current city name. Tries the remote reverse-geocode lookup first
 * and falls back to the system Geocoder if that fails.
 *
 * Returns the city string, or null if both lookups fail.
 */
object CityLocator {

    suspend fun resolveCurrentCity(context: Context): String? {
        val fix = LocationFetcher.fetchBest(context) ?: return null
        return reverseCity(context, fix.lat, fix.lng)
    }

    suspend fun reverseCity(context: Context, lat: Double, lng: Double): String? {
        // Primary: remote reverse geocoding.
        val remote = runCatching { SunsetRepository.reverseGeocode(lat, lng) }.getOrNull()
        // A successful response with an empty city still falls through to the local lookup.
        if (remote != null && remote.success && remote.city.isNotEmpty()) {
            return remote.city
        }
        // Fallback: system Geocoder.
        return reverseCityLocal(context, lat, lng)
    }

    private suspend fun reverseCityLocal(context: Context, lat: Double, lng: Double): String? =
        withContext(Dispatchers.IO) {
            try {
                // The Geocoder lookup blocks, hence the IO dispatcher; any exception yields null.
                val geocoder = Geocoder(context, Locale.getDefault())
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(lat, lng, 5)
                if (addresses.isNullOrEmpty()) return@withContext null
                for (addr in addresses) {
                    // For each address, prefer locality, then subAdminArea, then adminArea,
                    // skipping empty strings; the first address that yields any name wins.
                    val name = addr.locality?.takeIf { it.isNotEmpty() }
                        ?: addr.subAdminArea?.takeIf { it.isNotEmpty() }
                        ?: addr.adminArea?.takeIf { it.isNotEmpty() }
                    if (name != null) return@withContext name
                }
                null
            } catch (e: Exception) {
                null
            }
        }
}
