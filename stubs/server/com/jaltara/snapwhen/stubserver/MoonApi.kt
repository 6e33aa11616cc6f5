/*
 * Part of the stand-in server (see StubServer.kt): GET /moon/phase, the moon's phase for a date,
 * and, when a latitude and longitude are given, its rise, transit and set in China time (UTC+8).
 *
 * Computed astronomically with low-precision formulas:
 * - the moon's ecliptic longitude, latitude and horizontal parallax from the Astronomical Almanac's
 *   low-precision lunar series (six, four and five periodic terms; about 0.3° in longitude);
 * - the sun's ecliptic longitude from the Almanac's low-precision solar formula (about 0.01°);
 * - ecliptic to equatorial with the mean obliquity, local hour angle from Greenwich mean sidereal
 *   time; the moon is up when its geocentric altitude passes h0 = 0.7275 × parallax − 0.5667°
 *   (Meeus, Astronomical Algorithms ch. 15); rise and set are found by sampling the altitude every
 *   10 minutes over the local day and interpolating, transit where the hour angle passes 0;
 *   an event that does not fall on that day is left out (the client then keeps its own estimate).
 * The phase (elongation, illuminated fraction, phase name) is taken at 20:00 of the date; the age
 * is the time since the last new moon (MoonCalc).
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class MoonApi(private val server: StubServer) {
    /** The app's eight phase names (domain/util MOON_PHASES), from new moon round to waning crescent. */
    private val phases = listOf(
        "新月" to "NEW_MOON", "蛾眉月" to "WAXING_CRESCENT", "上弦月" to "FIRST_QUARTER", "盈凸月" to "WAXING_GIBBOUS",
        "满月" to "FULL_MOON", "亏凸月" to "WANING_GIBBOUS", "下弦月" to "LAST_QUARTER", "残月" to "WANING_CRESCENT",
    )

    fun register() {
        server.route("GET", "/moon/phase") { c ->
            val date = runCatching { LocalDate.parse(c.q("date")) }.getOrElse { fail("日期格式错误", "BAD_REQUEST", 400) }
            val evening = localToUtcDays(date, 20 * 60.0)
            val moon = position(evening)
            val elongation = norm(moon.lon - sunLongitude(evening))
            val cosPsi = cos(rad(moon.lat)) * cos(rad(elongation))
            val phase = phases[floor((elongation + 22.5) / 45).toInt() % 8]
            val lat = c.qDouble("latitude")
            val lng = c.qDouble("longitude")
            val times = if (lat != null && lng != null) riseTransitSet(date, lat, lng) else null
            Reply.ok(buildJsonObject {
                put("phaseNameCn", phase.first); put("phaseName", phase.second)
                put("illumination", round((1 - cosPsi) / 2 * 1000) / 1000)
                put("moonAge", round(MoonCalc.age(evening) * 100) / 100)
                times?.get("rise")?.let { put("moonrise", it) }
                times?.get("transit")?.let { put("moonTransit", it) }
                times?.get("set")?.let { put("moonset", it) }
            })
        }
    }

    private class Ecliptic(val lon: Double, val lat: Double, val parallax: Double)

    private fun rad(d: Double) = d * PI / 180
    private fun deg(r: Double) = r * 180 / PI
    private fun norm(d: Double) = ((d % 360) + 360) % 360

    /** Epoch days (UTC) of [minutes] after midnight China time on [date]. */
    private fun localToUtcDays(date: LocalDate, minutes: Double) =
        date.toEpochDay() + (minutes - SunCalc.UTC_OFFSET_MINUTES) / 1440.0

    /** Days since J2000.0 (2000-01-01 12:00 UTC, epoch day 10957.5). */
    private fun j2000(epochDays: Double) = epochDays - 10957.5

    private fun position(epochDays: Double): Ecliptic {
        val t = j2000(epochDays) / 36525
        fun s(a: Double, b: Double) = sin(rad(a + b * t))
        fun k(a: Double, b: Double) = cos(rad(a + b * t))
        val lon = 218.32 + 481267.881 * t + 6.29 * s(135.0, 477198.87) - 1.27 * s(259.3, -413335.36) +
            0.66 * s(235.7, 890534.22) + 0.21 * s(269.9, 954397.74) - 0.19 * s(357.5, 35999.05) - 0.11 * s(186.5, 966404.03)
        val lat = 5.13 * s(93.3, 483202.02) + 0.28 * s(228.2, 960400.89) - 0.28 * s(318.3, 6003.15) - 0.17 * s(217.6, -407332.21)
        val parallax = 0.9508 + 0.0518 * k(135.0, 477198.87) + 0.0095 * k(259.3, -413335.36) +
            0.0078 * k(235.7, 890534.22) + 0.0028 * k(269.9, 954397.74)
        return Ecliptic(norm(lon), lat, parallax)
    }

    private fun sunLongitude(epochDays: Double): Double {
        val n = j2000(epochDays)
        val g = rad(357.528 + 0.9856003 * n)
        return norm(280.460 + 0.9856474 * n + 1.915 * sin(g) + 0.020 * sin(2 * g))
    }

    /** Altitude above h0 (degrees) and hour angle (-180..180) of the moon at [epochDays] seen from lat/lng. */
    private fun horizon(epochDays: Double, lat: Double, lng: Double): Pair<Double, Double> {
        val n = j2000(epochDays)
        val m = position(epochDays)
        val eps = rad(23.439 - 0.0000004 * n)
        val l = rad(m.lon); val b = rad(m.lat)
        val ra = deg(atan2(sin(l) * cos(eps) - tan(b) * sin(eps), cos(l)))
        val dec = asin(sin(b) * cos(eps) + cos(b) * sin(eps) * sin(l))
        val hourAngle = norm(280.46061837 + 360.98564736629 * n + lng - ra).let { if (it > 180) it - 360 else it }
        val alt = deg(asin(sin(rad(lat)) * sin(dec) + cos(rad(lat)) * cos(dec) * cos(rad(hourAngle))))
        return (alt - (0.7275 * m.parallax - 0.5667)) to hourAngle
    }

    private fun riseTransitSet(date: LocalDate, lat: Double, lng: Double): Map<String, String> {
        val out = HashMap<String, String>()
        var prev = horizon(localToUtcDays(date, 0.0), lat, lng)
        var minute = 0.0
        while (minute < 1440) {
            val next = minute + 10
            val cur = horizon(localToUtcDays(date, next), lat, lng)
            fun at(a: Double, b: Double) = SunCalc.hhmm(minOf(minute + 10 * a / (a - b), 1439.0))
            if (prev.first < 0 && cur.first >= 0) out.putIfAbsent("rise", at(prev.first, cur.first))
            if (prev.first >= 0 && cur.first < 0) out.putIfAbsent("set", at(prev.first, cur.first))
            if (prev.second < 0 && cur.second >= 0 && cur.second - prev.second < 90) out.putIfAbsent("transit", at(prev.second, cur.second))
            prev = cur
            minute = next
        }
        return out
    }
}
