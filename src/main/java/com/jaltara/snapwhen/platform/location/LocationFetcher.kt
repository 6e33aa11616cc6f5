package com.jaltara.snapwhen.platform.location

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.jaltara.snapwhen.domain.util.CoordTransform
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Location lookup built directly on [LocationManager].
 *
 * Strategy:
 *  1. Skip if system Location toggle is OFF.
 *  2. [lastKnownBest] reads the last known location from gps / passive / network and
 *     returns the most recent one that is fresh enough.
 *  3. [fetchBest] requests a fresh fix from any enabled provider with hardcoded thresholds:
 *       - First acceptable fix: accuracy ≤ 50m AND age ≤ 30s
 *       - Otherwise the best fix seen during the timeout, as long as accuracy ≤ 500m
 *  4. Coordinates are converted WGS84 → GCJ-02.
 */
object LocationFetcher {

    /** Maximum age of a last-known fix that [lastKnownBest] accepts. */
    private const val LAST_KNOWN_MAX_AGE_MS = 10L * 60L * 1000L

    /** Reject any location whose horizontal accuracy is worse than this. */
    private const val MAX_ACCEPTABLE_ACCURACY_M = 500f

    /** When fetching a fresh fix, accept the first one meeting all of these. */
    private const val PRECISE_ACCURACY_M = 50f
    /**
     * 30 s, compared against wall-clock now minus Location.time.
     */
    private const val PRECISE_AGE_MS = 30L * 1000L

    /** Providers queried for last-known fixes. */
    private val LAST_KNOWN_PROVIDERS = listOf(
        LocationManager.GPS_PROVIDER,
        LocationManager.PASSIVE_PROVIDER,
        LocationManager.NETWORK_PROVIDER,
    )

    fun isLocationEnabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return runCatching {
            // From Android P the system-wide toggle is read. Before that, gps or network being
            // enabled counts as enabled. Any exception reads as disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lm.isLocationEnabled
            } else {
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
        }.getOrDefault(false)
    }

    fun openLocationSettings(context: Context) {
        runCatching {
            // NEW_TASK is needed when context is not an Activity. A failed launch is ignored.
            context.startActivity(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * Best-effort cached read — picks the most recent fix among gps/passive/network providers
     * that is younger than [LAST_KNOWN_MAX_AGE_MS]. Returns null if no permission, no provider,
     * or no recent fix.
     */
    fun lastKnownBest(context: Context): LocationFix? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        val now = System.currentTimeMillis()
        val candidates = LAST_KNOWN_PROVIDERS.mapNotNull { provider ->
            runCatching { lm.getLastKnownLocation(provider) }.getOrNull()
        }
        // Accuracy is not checked here. The newest fix within the age limit wins, even if a
        // slightly older one is more precise.
        return candidates
            .filter { now - it.time <= LAST_KNOWN_MAX_AGE_MS }
            .maxByOrNull { it.time }
            ?.toFix()
    }

    /**
     * Wait up to [timeoutMs] for a fresh fix. Returns the first fix that meets the
     * "precise" thresholds, or the most accurate fix seen so far if timeout
     * fires and its accuracy is still ≤ [MAX_ACCEPTABLE_ACCURACY_M]. Returns null if no
     * usable fix is available.
     *
     * Must be called from a context that has ACCESS_FINE / COARSE_LOCATION granted; will
     * short-circuit if location is globally disabled.
     */
    suspend fun fetchBest(context: Context, timeoutMs: Long = 10_000L): LocationFix? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // This returns before any listener is registered, so nothing needs removing.
        if (!isLocationEnabled(context)) return null

        val providers = activeProviders(lm)
        if (providers.isEmpty()) return null

        val best = AtomicReference<Location?>(null)
        val result = withTimeoutOrNull(timeoutMs) {
            awaitFirstPrecise(lm, providers, best)
        }
        // On timeout, result is null and the most accurate fix seen so far is used instead. A
        // precise result always passes the 500 m check below.
        val chosen = result ?: best.get() ?: return null
        // A fix without accuracy counts as infinitely inaccurate, so it is always rejected here.
        val acc = if (chosen.hasAccuracy()) chosen.accuracy else Float.MAX_VALUE
        if (acc > MAX_ACCEPTABLE_ACCURACY_M) return null
        return chosen.toFix()
    }

    private fun activeProviders(lm: LocationManager): List<String> {
        val enabled = mutableListOf<String>()
        if (runCatching { lm.isProviderEnabled(LocationManager.GPS_PROVIDER) }.getOrDefault(false)) {
            enabled += LocationManager.GPS_PROVIDER
        }
        // Passive is added whenever the device has it, regardless of its enabled state.
        if (runCatching { lm.allProviders.contains(LocationManager.PASSIVE_PROVIDER) }
                .getOrDefault(false)) {
            enabled += LocationManager.PASSIVE_PROVIDER
        }
        if (runCatching { lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) }
                .getOrDefault(false)) {
            enabled += LocationManager.NETWORK_PROVIDER
        }
        return enabled
    }

    /**
     * Listen to all enabled providers; resolve as soon as one fix is "precise enough".
     * Tracks the best seen fix into [bestRef] (lowest accuracy number = best).
     * On timeout the caller wraps this in `withTimeoutOrNull` and reads bestRef as fallback.
     */
    private suspend fun awaitFirstPrecise(
        lm: LocationManager,
        providers: List<String>,
        bestRef: AtomicReference<Location?>,
    ): Location = suspendCancellableCoroutine { cont ->
        val finished = AtomicBoolean(false)
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Providers can still deliver after the wait has resolved. Those late fixes must
                // neither change bestRef nor resume a second time.
                if (finished.get()) return
                val age = System.currentTimeMillis() - location.time
                val acc = if (location.hasAccuracy()) location.accuracy else Float.MAX_VALUE
                val current = bestRef.get()
                // Only a strictly lower accuracy replaces the stored fix, so on a tie the earlier
                // one stays. A fix without accuracy is stored only while nothing is stored yet.
                if (current == null || acc < (if (current.hasAccuracy()) current.accuracy else Float.MAX_VALUE)) {
                    bestRef.set(location)
                }
                // compareAndSet lets only one callback resume, even when two providers deliver
                // precise fixes back to back.
                if (acc <= PRECISE_ACCURACY_M && age <= PRECISE_AGE_MS &&
                    finished.compareAndSet(false, true)
                ) {
                    runCatching { lm.removeUpdates(this) }
                    if (cont.isActive) cont.resume(location)
                }
            }
            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        // 0 ms interval / 0 m distance — we just want the next sample from each provider.
        providers.forEach {
            runCatching {
                // Callbacks run on the main looper. A provider whose request throws is skipped. If
                // every request throws, the wait runs for the full timeout.
                lm.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper())
            }
        }
        // A timeout cancels this coroutine, so this is the only place the listener is removed when
        // no precise fix arrives.
        cont.invokeOnCancellation {
            runCatching { lm.removeUpdates(listener) }
        }
    }

    private fun Location.toFix(): LocationFix {
        // Index 0 of the result is latitude and index 1 is longitude.
        val gcj = CoordTransform.wgs84ToGcj02(latitude, longitude)
        val acc = if (hasAccuracy()) accuracy else Float.MAX_VALUE
        // precise uses a 100 m threshold, looser than PRECISE_ACCURACY_M. An 80 m fallback fix is
        // therefore still marked precise.
        return LocationFix(
            lat = gcj[0],
            lng = gcj[1],
            accuracyM = acc,
            precise = acc <= 100f,
            source = provider ?: "unknown",
        )
    }
}
