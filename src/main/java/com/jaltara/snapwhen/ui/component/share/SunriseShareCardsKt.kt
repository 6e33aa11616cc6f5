package com.jaltara.snapwhen.ui.component.share

// Maps a dew point value to an ARGB colour: red for likely dew, amber for caution, green for safe.
fun dewPointColor(value: Double): Long = when {
    value <= 2.0 -> 0xFFE74C5E
    value <= 5.0 -> 0xFFC47E00
    else -> 0xFF1E8E54
}

/**
 * Same inclusive thresholds as dewPointColor; keep both in sync.
 */
fun dewPointLevel(value: Double): String = when {
    value <= 2.0 -> "易结露"
    value <= 5.0 -> "注意"
    else -> "安全"
}
