/*
 * Part of the stand-in server (see StubServer.kt): new moons from the mean synodic month
 * (29.530588853 days) counted from the new moon of 2000-01-06 18:14 UTC, corrected by the two
 * largest periodic terms (Meeus, Astronomical Algorithms ch. 49), in China time. The Mid-Autumn
 * Festival is the 15th day of the lunar month that contains the autumn equinox (Sep 23).
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin

object MoonCalc {
    const val SYNODIC_DAYS = 29.530588853
    private val REFERENCE_NEW_MOON = LocalDateTime.of(2000, 1, 6, 18, 14).toEpochSecond(ZoneOffset.UTC) / 86400.0

    /** The new moon of lunation [k] (0 = 2000-01-06), epoch days UTC. */
    fun newMoon(k: Long): Double {
        val m = (2.5534 + 29.10535670 * k) * PI / 180      // sun's mean anomaly
        val mm = (201.5643 + 385.81693528 * k) * PI / 180  // moon's mean anomaly
        return REFERENCE_NEW_MOON + k * SYNODIC_DAYS - 0.40720 * sin(mm) + 0.17241 * sin(m)
    }

    /** Epoch day (UTC) of the last new moon at or before [epochDaysUtc]. */
    fun lastNewMoon(epochDaysUtc: Double): Double {
        var k = floor((epochDaysUtc - REFERENCE_NEW_MOON) / SYNODIC_DAYS).toLong() + 1
        while (newMoon(k) > epochDaysUtc) k--
        return newMoon(k)
    }

    /** Days since the last new moon at the given instant (epoch days, UTC). */
    fun age(epochDaysUtc: Double): Double = epochDaysUtc - lastNewMoon(epochDaysUtc)

    /** China-time date of the last new moon on or before [date]. */
    fun newMoonOnOrBefore(date: LocalDate): LocalDate {
        val endOfDayUtc = date.toEpochDay() + 1 - 8 / 24.0
        return LocalDate.ofEpochDay(floor(lastNewMoon(endOfDayUtc) + 8 / 24.0).toLong())
    }

    fun midAutumn(year: Int): LocalDate = newMoonOnOrBefore(LocalDate.of(year, 9, 23)).plusDays(14)
}
