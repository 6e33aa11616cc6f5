package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.data.model.StatsActivityBar
import com.jaltara.snapwhen.data.model.StatsScoreDistribution
import com.jaltara.snapwhen.data.model.StatsScoreRange
import com.jaltara.snapwhen.data.model.StatsTimeSegment
import com.jaltara.snapwhen.data.model.StatsTrend
import com.jaltara.snapwhen.data.model.StatsTrendPoint
import com.jaltara.snapwhen.ui.theme.StatsTheme
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

// Trims the trend to the span that has data, keeping one neighbouring point on each side.
private fun longTrendPoints(input: StatsShareInput): List<StatsTrendPoint> {
    val all = input.detail.scoreTrend.points
    val firstIdx = all.indexOfFirst { it.hasData }
    val lastIdx = all.indexOfLast { it.hasData }

    // With no scored point the whole list is returned unchanged, including when it is empty.
    if (firstIdx < 0) return all

    val startIdx = max(0, firstIdx - 1)
    val endIdx = min(all.size - 1, lastIdx + 1)
    return all.subList(startIdx, endIdx + 1)
}

private fun longTrendChip(input: StatsShareInput): String {

    return if (input.detail.scoreTrend.avgScore > 0) {
        "有记录区间 · 平均 ${input.detail.scoreTrend.avgScore.roundToInt()} 分"
    } else {
        "暂无评分"
    }
}

private fun longTrendInsight(input: StatsShareInput): String {
    return if (input.detail.scoreTrend.insightShow) {
        input.detail.scoreTrend.insightText
    } else {
        ""
    }
}

private fun longScoreInsight(input: StatsShareInput): String {
    return if (input.detail.scoreDistribution.total > 0) {
        input.detail.scoreDistribution.footText
    } else {
        ""
    }
}

private fun longTimeBarVisible(seg: StatsTimeSegment): Boolean = seg.count > 0 && seg.percent > 0

private fun longHasScoreData(input: StatsShareInput): Boolean =
    input.detail.scoreDistribution.total > 0

private fun scoreBarHeight(input: StatsShareInput, range: StatsScoreRange): Int {
    // The floor of 1 avoids dividing by zero when every range is zero or there are no ranges.
    val maxCount = input.detail.scoreDistribution.ranges.maxOfOrNull { it.count }?.coerceAtLeast(1) ?: 1
    return if (range.count > 0) {
        // Scaled to 110 against the largest range: 3 of 10 gives 33. Non-zero counts stay at least
        // 4 tall; empty ranges get a fixed 2.
        max(4, (range.count.toDouble() / maxCount * 110).roundToInt())
    } else {
        2
    }
}

private fun activeHeight(input: StatsShareInput, bar: StatsActivityBar): Int {
    if (bar.count <= 0) return 4
    val maxCount = input.detail.habit.activity.maxOfOrNull { it.count }?.coerceAtLeast(1) ?: 1
    // Scaled to 64: 1 of 20 gives 3, raised to the minimum of 6.
    return max(6, (bar.count.toDouble() / maxCount * 64).roundToInt())
}

/**
 * Any level outside 1 to 3 uses the level-0 colour.
 */
private fun activeColor(level: Int): Color = when (level) {
    1 -> StatsTheme.activeL1
    2 -> StatsTheme.activeL2
    3 -> StatsTheme.activeL3
    else -> StatsTheme.activeL0
}

private fun statsScoreColor(score: Double): Color = when {
    score >= 80 -> ShareColors.success
    score >= 60 -> StatsTheme.metricBehavior
    score >= 40 -> ShareColors.sunsetHeadFrom
    else -> ShareColors.textTertiary
}

// Expects a date in the form yyyy-MM-dd.
private fun dayPart(dateStr: String): String {
    if (dateStr.length < 10) return "--"
    // Parsing as an integer drops the leading zero, so day "07" shows as "7"; non-digits give
    // "--".
    return dateStr.substring(8, 10).toIntOrNull()?.toString() ?: "--"
}

// Expects a date in the form yyyy-MM-dd.
private fun monthPart(dateStr: String): String {
    if (dateStr.length < 10) return ""
    val m = dateStr.substring(5, 7).toIntOrNull() ?: return ""
    return "${m}月"
}
