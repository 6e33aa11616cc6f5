/*
 * Maps wind data to a Beaufort level from 0 to 9, preferring a reported windScale over wind speed.
 */
package com.jaltara.snapwhen.domain.util

import com.jaltara.snapwhen.data.model.Wind

/**
 * Beaufort 风级计算（0-9 级），优先使用后端 windScale。
 */
fun beaufortFromSpeed(speed: Double): Int {
    // NaN is treated as calm.
    val s = if (speed.isNaN()) 0.0 else speed
    return when {
        s < 0.3 -> 0
        s < 1.6 -> 1
        s < 3.4 -> 2
        s < 5.5 -> 3
        s < 8.0 -> 4
        s < 10.8 -> 5
        s < 13.9 -> 6
        s < 17.2 -> 7
        s < 20.8 -> 8
        else -> 9
    }
}

fun getWindScale(wind: Wind?): Int {
    if (wind == null) return 0
    val ws = (wind.windScale ?: 0.0).toInt()
    // A null or non-positive windScale falls back to speed; 3.7 truncates to 3.
    return if (ws > 0) ws else beaufortFromSpeed(wind.windSpeed)
}
