/*
 * Part of the stand-in server (see StubServer.kt): sunrise, sunset and twilight times and the sun's
 * azimuth, computed astronomically (NOAA's solar position approximations) for a latitude,
 * longitude and date; times are local China time (UTC+8), "HH:mm".
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

object SunCalc {
    const val UTC_OFFSET_MINUTES = 480

    private fun rad(d: Double) = d * PI / 180
    private fun deg(r: Double) = r * 180 / PI

    /** Solar declination (rad) and equation of time (min) on [date] around local noon. */
    private fun solar(date: LocalDate): Pair<Double, Double> {
        val g = 2 * PI / 365 * (date.dayOfYear - 1 + (12 - 12) / 24.0)
        val eqTime = 229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) - 0.014615 * cos(2 * g) - 0.040849 * sin(2 * g))
        val decl = 0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) - 0.006758 * cos(2 * g) +
            0.000907 * sin(2 * g) - 0.002697 * cos(3 * g) + 0.00148 * sin(3 * g)
        return decl to eqTime
    }

    /**
     * Minutes after local midnight when the sun's centre passes [elevation] degrees, rising or
     * setting; null when it never does that day (polar day or night). -0.833 is sunrise/sunset.
     */
    fun eventMinutes(date: LocalDate, lat: Double, lon: Double, elevation: Double, rising: Boolean): Double? {
        val (decl, eqTime) = solar(date)
        val zenith = rad(90 - elevation)
        val cosH = cos(zenith) / (cos(rad(lat)) * cos(decl)) - tan(rad(lat)) * tan(decl)
        if (cosH < -1 || cosH > 1) return null
        val h = deg(acos(cosH))
        val utc = if (rising) 720 - 4 * (lon + h) - eqTime else 720 - 4 * (lon - h) - eqTime
        return utc + UTC_OFFSET_MINUTES
    }

    fun time(date: LocalDate, lat: Double, lon: Double, elevation: Double, rising: Boolean): String =
        eventMinutes(date, lat, lon, elevation, rising)?.let { hhmm(it) } ?: ""

    /** Azimuth (degrees from north, clockwise) of the sun on the horizon at sunrise or sunset. */
    fun horizonAzimuth(date: LocalDate, lat: Double, rising: Boolean): Double {
        val (decl, _) = solar(date)
        val a = deg(acos((sin(decl) / cos(rad(lat))).coerceIn(-1.0, 1.0)))
        return if (rising) a else 360 - a
    }

    fun hhmm(minutes: Double): String {
        val m = ((Math.round(minutes) % 1440) + 1440) % 1440
        return "%02d:%02d".format(m / 60, m % 60)
    }

    fun minutesOf(hhmm: String): Int = hhmm.split(':').let { it[0].toInt() * 60 + it[1].toInt() }
}
