/*
 * Estimates local sunrise and sunset clock times from a date and coordinates, and formats
 * countdown hints. estimateSunTimes calls computeLocalHour twice. That function takes the day of
 * year from getDayOfYear, runs a solar-position approximation, shifts UTC into the default time
 * zone and returns an hour in [0, 24). formatHourOfDay turns that hour into HH:mm. isValidSunTime
 * and formatTimeHint read such strings with parse10, and jsNumberText prints whole numbers without
 * .0.
 */
package com.jaltara.snapwhen.domain.util

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

private val DEG_TO_RAD = PI / 180.0
private const val SUNRISE_ZENITH = 90.833

const val DEFAULT_ESTIMATE_LATITUDE = 39.9
const val DEFAULT_ESTIMATE_LONGITUDE = 116.4

fun isValidSunTime(value: String?): Boolean {
    if (value == null || value == "") return false

    val parts = value.split(":")
    if (parts.size != 2) return false

    // parse10 reads only a leading signed integer, so text after the digits is ignored. A part
    // with no digits gives NaN and is rejected.
    val hour = parts[0].parse10()
    val minute = parts[1].parse10()

    if (hour.isNaN() || minute.isNaN()) return false
    return hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59
}

fun estimateSunTimes(date: Date, latitude: Double, longitude: Double): SunTimeEstimate {
    // Each coordinate that is exactly 0.0 is replaced by its own default, independently of the
    // other. The returned estimate records the values that were used.
    val lat = if (latitude == 0.0) DEFAULT_ESTIMATE_LATITUDE else latitude
    val lng = if (longitude == 0.0) DEFAULT_ESTIMATE_LONGITUDE else longitude
    val sunriseHour = computeLocalHour(date, lat, lng, true)
    val sunsetHour = computeLocalHour(date, lat, lng, false)
    return SunTimeEstimate(
        sunrise = formatHourOfDay(sunriseHour),
        sunset = formatHourOfDay(sunsetHour),
        latitude = lat,
        longitude = lng
    )
}

fun formatTimeHint(target: String, now: Date, nextDay: Boolean): String {
    if (!isValidSunTime(target)) return ""

    val parts = target.split(":")
    val targetMinutes = parts[0].parse10() * 60.0 + parts[1].parse10()
    val calendar = Calendar.getInstance().apply { time = now }
    val nowMinutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)).toDouble()
    // Seconds of now are ignored. Example: with nextDay, now 22:00 and target 06:00 give 1440 -
    // 1320 + 360 = 480, shown as 还有约 8 小时. A 90-minute gap rounds up to 2 hours.
    val diff = if (nextDay) (24 * 60) - nowMinutes + targetMinutes else targetMinutes - nowMinutes

    return when {
        diff < 0 -> "今日已过"
        diff == 0.0 -> "就是现在"
        diff >= 60 -> "还有约 ${jsNumberText(Math.round(diff / 60.0).toDouble())} 小时"
        else -> "还有 ${jsNumberText(diff)} 分钟"
    }
}

private fun computeLocalHour(date: Date, latitude: Double, longitude: Double, isSunrise: Boolean): Double {
    val dayOfYear = getDayOfYear(date)
    val lngHour = longitude / 15.0
    val approxTime = dayOfYear + (((if (isSunrise) 6 else 18) - lngHour) / 24.0)
    val meanAnomaly = (0.9856 * approxTime) - 3.289
    val trueLongitude = normalize(
        meanAnomaly
            + 1.916 * sin(meanAnomaly * DEG_TO_RAD)
            + 0.020 * sin(2 * meanAnomaly * DEG_TO_RAD)
            + 282.634,
        360.0
    )
    var rightAscension = atan(0.91764 * tan(trueLongitude * DEG_TO_RAD)) / DEG_TO_RAD
    rightAscension = normalize(rightAscension, 360.0)
    // atan returns -90..90 degrees, so right ascension is moved into the same 90-degree quadrant
    // as trueLongitude. Only then is it converted from degrees to hours.
    rightAscension += (floor(trueLongitude / 90.0) * 90.0) - (floor(rightAscension / 90.0) * 90.0)
    rightAscension /= 15.0

    val sinDeclination = 0.39782 * sin(trueLongitude * DEG_TO_RAD)
    val cosDeclination = cos(asin(sinDeclination))
    val cosHourAngle = (cos(SUNRISE_ZENITH * DEG_TO_RAD) - sinDeclination * sin(latitude * DEG_TO_RAD)) /
        (cosDeclination * cos(latitude * DEG_TO_RAD))

    // Outside [-1, 1] the sun does not cross the horizon that day. Fixed hours of 12 and 0 are
    // returned instead, since acos would give NaN.
    if (cosHourAngle > 1) return if (isSunrise) 12.0 else 0.0
    if (cosHourAngle < -1) return if (isSunrise) 0.0 else 12.0

    val hourAngle = if (isSunrise) {
        (360.0 - acos(cosHourAngle) / DEG_TO_RAD) / 15.0
    } else {
        acos(cosHourAngle) / DEG_TO_RAD / 15.0
    }

    val localMeanTime = hourAngle + rightAscension - (0.06571 * approxTime) - 6.622
    val universalTime = normalize(localMeanTime - lngHour, 24.0)
    // The offset comes from the default time zone at that instant, so daylight saving is included.
    val timezoneOffset = TimeZone.getDefault().getOffset(date.time) / 3_600_000.0
    return normalize(universalTime + timezoneOffset, 24.0)
}

private fun getDayOfYear(date: Date): Double {
    val calendar = Calendar.getInstance().apply { time = date }
    val year = calendar.get(Calendar.YEAR)
    val startOfYear = Calendar.getInstance().apply {
        clear()
        set(year, Calendar.JANUARY, 0, 0, 0, 0)
    }.timeInMillis
    return floor((date.time - startOfYear) / 86_400_000.0)
}

private fun formatHourOfDay(hour: Double): String {
    // Example: 6.5 gives 390 minutes, shown as 06:30. 23.999 rounds to 1440 minutes, which the
    // modulo wraps to 00:00.
    val totalMinutes = Math.round(hour * 60).toDouble() % (24 * 60)
    val hh = floor(totalMinutes / 60.0)
    val mm = totalMinutes % 60.0
    val hhText = if (hh < 10) "0${jsNumberText(hh)}" else jsNumberText(hh)
    val mmText = if (mm < 10) "0${jsNumberText(mm)}" else jsNumberText(mm)
    return "$hhText:$mmText"
}

private fun normalize(value: Double, range: Double): Double {
    // Kotlin % keeps the sign of the dividend, so -30 % 360 = -30, and adding the range gives 330.
    val result = value % range
    return if (result < 0) result + range else result
}

internal fun jsNumberText(value: Double): String {
    if (value.isNaN()) return "NaN"
    if (value.isInfinite()) return if (value > 0) "Infinity" else "-Infinity"
    // Integral values below 1e15 print as whole numbers, so 3.0 becomes 3, while 2.5 stays 2.5.
    return if (value == floor(value) && kotlin.math.abs(value) < 1e15) {
        value.toLong().toString()
    } else {
        value.toString()
    }
}

private fun String.parse10(): Double {
    var index = 0
    while (index < length && this[index].isWhitespace()) index++
    var sign = 1.0
    if (index < length && (this[index] == '+' || this[index] == '-')) {
        if (this[index] == '-') sign = -1.0
        index++
    }
    // If no digits follow the optional whitespace and sign, the result is NaN. Example: " -5"
    // parses to -5.0.
    val start = index
    while (index < length && this[index] in '0'..'9') index++
    if (index == start) return Double.NaN
    return substring(start, index).toDouble() * sign
}
