package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.ui.theme.StatsTheme
import kotlin.math.roundToInt

@Composable
private fun LongStreakCell(
    idx: Int,
    input: StatsShareInput,
    modifier: Modifier = Modifier,
) {
    val habit = input.detail.habit
    // Index 0 is total days, 1 is the longest streak, and any other index falls through to the
    // current streak.
    val (value, label) = when (idx) {
        0 -> habit.totalDays.toString() to "累计追光(天)"
        1 -> habit.maxStreak.toString() to "历史最长(天)"
        else -> habit.currentStreak.toString() to "当前连续(天)"
    }
    // Only the first cell gets the accent background and ink; the rest share the plain inner
    // colours.
    val isPrimary = idx == 0
    val cellBg = if (isPrimary) StatsTheme.accentSoft else ShareColors.statsInnerBg

    // Padding comes before and after the background, so 11dp stays outside the tinted box and 11dp
    // lands inside it; swapping the order changes the spacing between cells.
    Column(
        modifier = modifier
            .padding(vertical = 11.dp)
            .background(cellBg, RoundedCornerShape(12.dp))
            .padding(vertical = 11.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = value,
            color = if (isPrimary) StatsTheme.headChipInk else ShareColors.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = if (isPrimary) StatsTheme.headChipInk else ShareColors.textTertiary,
            fontSize = 10.sp,
        )
    }
}

private fun posterTagText(input: StatsShareInput, idx: Int): String {
    val detail = input.detail
    return when (idx) {
        // A non-empty dual text takes precedence over the track, and any track other than
        // "sunrise" is shown as sunset.
        0 -> when {
            detail.share.dualText.isNotEmpty() -> "日月双轨"
            input.track == "sunrise" -> "日出轨"
            else -> "日落轨"
        }
        1 -> {
            val days = detail.habit.totalDays
            // Zero or negative days give an empty tag rather than "坚持 0 天".
            if (days > 0) "坚持 $days 天" else ""
        }
        else -> {
            val total = detail.scoreDistribution.total
            // An empty distribution gives an empty tag, so no percentage is built from zero
            // scores.
            if (total > 0) "高分 ${detail.scoreDistribution.highPercent.roundToInt()}%" else ""
        }
    }
}

/**
 * At most four highlights are used, and null highlights count as zero.
 */
private fun posterHighlightCount(input: StatsShareInput): Int =
    minOf(4, input.detail.share.highlights?.size ?: 0)

/**
 * getOrNull returns an empty string for an index past the list instead of throwing.
 */
private fun posterHighlightLabel(input: StatsShareInput, idx: Int): String =
    input.detail.share.highlights?.getOrNull(idx)?.label.orEmpty()

private fun posterHighlightValue(input: StatsShareInput, idx: Int): String =
    input.detail.share.highlights?.getOrNull(idx)?.value.orEmpty()

private fun posterHighlightSub(input: StatsShareInput, idx: Int): String =
    input.detail.share.highlights?.getOrNull(idx)?.sub.orEmpty()

private fun trackShortName(track: String): String =
    if (track == "sunrise") "日出" else "日落"

private fun longTrackTitle(track: String): String =
    if (track == "sunrise") "日出轨" else "日落轨"

private fun posterDualTitle(input: StatsShareInput): String = when {
    input.detail.trackCompare != null -> "日出 / 日落分布"
    input.track == "sunrise" -> "日出轨分布"
    else -> "日落轨分布"
}

private fun posterDualTotalText(input: StatsShareInput): String =
    "共 ${input.detail.overview.shootCount} 次"

private fun posterDualHasCompare(input: StatsShareInput): Boolean =
    input.detail.trackCompare != null

private fun posterDualCount(input: StatsShareInput, track: String): Int {
    // Without a track comparison the count is 0, so the text still reads "… 0 次".
    val compare = input.detail.trackCompare ?: return 0
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    return brief.count
}

private fun posterDualCountText(input: StatsShareInput, track: String): String =
    "${trackShortName(track)} ${posterDualCount(input, track)} 次"

private fun posterDualRateText(input: StatsShareInput, track: String): String {
    val compare = input.detail.trackCompare ?: return ""
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    // A track without data shows the placeholder instead of a rate.
    return if (brief.hasData) "出片率 ${brief.photoRate.roundToInt()}%" else "暂无记录"
}

private fun posterFunnelValue(input: StatsShareInput, idx: Int): String {
    val f = input.detail.funnel
    return when (idx) {
        0 -> f.predict.toString()
        1 -> f.shoot.toString()
        else -> f.photo.toString()
    }
}

private fun posterFunnelColor(idx: Int): Color = when (idx) {
    0 -> StatsTheme.funnelPredict
    1 -> StatsTheme.sunset
    else -> ShareColors.success
}

private fun posterFunnelChipText(input: StatsShareInput, idx: Int): String {
    val f = input.detail.funnel
    return when (idx) {
        0 -> "实拍率 ${f.actualRate.roundToInt()}%"
        1 -> "出片率 ${f.photoRate.roundToInt()}%"
        else -> {
            val avg = input.detail.overview.avgWorkScore
            if (avg > 0) "均分 ${avg.roundToInt()} 分" else ""
        }
    }
}

private fun longReportPredictText(input: StatsShareInput): String =
    "数据来自 ${input.detail.funnel.predict} 次预测"

private fun longTrackCountText(input: StatsShareInput, track: String): String {
    // Returns the string "0", not an empty string, when the comparison is absent.
    val compare = input.detail.trackCompare ?: return "0"
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    return brief.count.toString()
}

private fun longTrackBriefText(input: StatsShareInput, track: String): String {
    val compare = input.detail.trackCompare ?: return ""
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    return if (!brief.hasData) "该轨暂无记录" else
        "出片率 ${brief.photoRate.roundToInt()}% · 均分 ${brief.avgScore.roundToInt()}"
}

private fun longTrackSceneText(input: StatsShareInput, track: String): String {
    // First matching track whose leading scene has at least one shot
    val trackSc = input.detail.sceneDistribution.tracks.firstOrNull {
        // Only the leading item is checked, and the emptiness test guards the items[0] access.
        it.track == track && it.items.isNotEmpty() && it.items[0].count > 0
    }
    return if (trackSc != null) {
        "主导场景 · ${trackSc.items[0].scene} ${trackSc.items[0].percent.roundToInt()}%"
    } else ""
}
