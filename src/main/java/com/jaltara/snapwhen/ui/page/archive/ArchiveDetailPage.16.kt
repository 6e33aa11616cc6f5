package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.data.model.aestheticTagColorScheme
import com.jaltara.snapwhen.ui.theme.AppTheme

private fun formatDateCN(dateStr: String): String {
    if (dateStr.isEmpty()) return ""
    val parts = dateStr.split(*charArrayOf())
    if (parts.size != 3) return dateStr
    return "${parts[0]}${parts[1].toIntOrNull() ?: return dateStr}${parts[2].toIntOrNull() ?: return dateStr}"
}

/** Takes the five characters after the first space (the clock time), or the whole string. */
private fun formatShootTime(timeStr: String): String {
    if (timeStr.isEmpty()) return ""
    val idx = timeStr.indexOf(' ')
    return if (idx > 0 && timeStr.length >= idx + 6) timeStr.substring(idx + 1, idx + 6) else timeStr
}

private fun sentimentEmoji(sentiment: Int?): String = when (sentiment) {
    1 -> ""
    2 -> ""
    3 -> ""
    else -> ""
}

@Composable
private fun suggestionDotColor(level: String): Color {
    val c = AppTheme.colors
    return when (level) {
        "success" -> c.success
        "info" -> c.info
        "warning" -> c.warning
        else -> c.primary
    }
}

/** Joins the date part and the first five characters of the time part, or returns the input. */
private fun formatAdviceTime(isoStr: String): String {
    if (isoStr.isEmpty()) return ""
    val normalized = isoStr.replace('T', ' ')
    val parts = normalized.split(*charArrayOf())
    return if (parts.size >= 2) {
        val datePart = parts[0]
        val timePart = parts[1].take(5)
        "$datePart $timePart"
    } else isoStr
}

/** 统计数字：整数去 .0，保留原始精度 */
private fun archiveNum(value: Double): String {
    return if (value == kotlin.math.floor(value) && kotlin.math.abs(value) < 1e15) {
        value.toLong().toString()
    } else {
        value.toString()
    }
}

@Composable
private fun aestheticTagColor(tag: String): Color {
    val c = AppTheme.colors
    return when (aestheticTagColorScheme(tag)) {
        "purple-orange" -> c.purple
        "orange" -> c.orangeTitle
        "blue" -> c.info
        else -> c.textTertiary
    }
}

@Composable
private fun aestheticTagBg(tag: String): Color {
    val c = AppTheme.colors
    return when (aestheticTagColorScheme(tag)) {
        "purple-orange" -> c.successBg
        "orange" -> c.primaryLighter
        "blue" -> c.infoBg
        else -> c.backgroundSecondary
    }
}
