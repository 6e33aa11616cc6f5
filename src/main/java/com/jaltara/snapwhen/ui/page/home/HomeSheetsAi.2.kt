package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.buildCoverageNoticeView
import com.jaltara.snapwhen.domain.util.getBestSceneScore
import com.jaltara.snapwhen.domain.util.getSceneName
import com.jaltara.snapwhen.domain.util.isLowScoreMode
import com.jaltara.snapwhen.domain.util.probabilityGradient
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Summary card for the current evaluation. A null evaluateResult still renders, with a score of 0
 * and "--:--" as the best time. The low-score mode replaces the best-time and best-scene segments
 * with a sunset-probability strip.
 */
@Composable
private fun ConditionSummary(state: HomeState, dark: Boolean) {
    val colors = AppTheme.colors
    val r = state.evaluateResult
    val lowScore = isLowScoreMode(r)
    // The notice carries its colors as hex strings rather than theme colors, so the dark flag is
    // passed in here to pick them.
    val notice = buildCoverageNoticeView(r, dark)
    Column(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .padding(top = AppDimensions.spacingMd)
            .background(color = colors.backgroundSecondary, shape = RoundedCornerShape(AppDimensions.radiusMd))
            .padding(start = AppDimensions.spacingMd, top = 8.dp, end = AppDimensions.spacingMd, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (lowScore) {
                Text(text = "综合评分 ", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                // In low-score mode the score is drawn in the danger color and paired with a fixed
                // "not recommended" label.
                Text(text = scoreText(r?.score ?: 0.0), color = colors.danger, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                Text(text = "  |  ", color = colors.border, fontSize = AppDimensions.fontXs)
                Text(text = "今日不建议拍摄", color = colors.danger, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
            } else {
                Text(text = "综合评分 ", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                Text(text = scoreText(r?.score ?: 0.0), color = colors.textPrimary, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                Text(text = "  |  ", color = colors.border, fontSize = AppDimensions.fontXs)
                Text(text = "最佳 ", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                val peak = r?.peakMoment?.overallPeak
                // Only start is checked. An empty start falls back to "--:--" even when end is
                // set.
                val timeText = if (peak != null && peak.start.isNotEmpty()) "${peak.start}-${peak.end}" else "--:--"
                Text(text = timeText, color = colors.textOrange, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                Text(text = "  |  ", color = colors.border, fontSize = AppDimensions.fontXs)
                val bestScene = r?.sceneFitness?.bestScene
                // With no best scene, this segment is dropped entirely.
                if (!bestScene.isNullOrEmpty()) {
                    Text(text = "${getSceneName(bestScene)} ${scoreText(getBestSceneScore(r))}分",
                        color = colors.textPrimary, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Medium)
                }
            }
        }
        if (lowScore) {
            val probabilityOverall = r?.sunsetProbability?.overall
            // Gradient stops as (color, position) pairs
            val gradientStops = probabilityGradient(probabilityOverall).map { parseHexColor(it.first) to it.second.toFloat() }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    .angledGradientBackground(90f, gradientStops, RoundedCornerShape(AppDimensions.radiusSm))
                    .padding(start = AppDimensions.spacingMd, top = 6.dp, end = AppDimensions.spacingMd, bottom = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "🌇", fontSize = AppDimensions.fontBase)
                // weight(1f) lets the label absorb the free width, which pushes the percentage and
                // level badge to the right edge.
                Text(text = "晚霞概率", modifier = Modifier.padding(start = AppDimensions.spacingXs).weight(1f),
                    color = colors.textPrimary, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Bold)
                // The percentage text and the badge background below share one level color, so the
                // two always match. The badge text is fixed white on top of it.
                Text(text = "${probabilityPercent(probabilityOverall)}%", color = parseHexColor(probabilityLevelColor(probabilityOverall)),
                    fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Bold)
                Text(text = probabilityLevelText(probabilityOverall),
                    modifier = Modifier.padding(start = AppDimensions.spacingXs)
                        .background(parseHexColor(probabilityLevelColor(probabilityOverall)), RoundedCornerShape(AppDimensions.radiusFull))
                        .padding(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
                    color = Color.White, fontSize = AppDimensions.fontXs)
            }
        }
        // The notice block is independent of low-score mode and appears whenever a notice is
        // built.
        if (notice != null) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    .background(parseHexColor(notice.bgColor), RoundedCornerShape(AppDimensions.radiusSm))
                    .padding(start = AppDimensions.spacingMd, top = 8.dp, end = AppDimensions.spacingMd, bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A 3×14 dp accent bar aligned to the top of the title.
                    Box(
                        modifier = Modifier.width(3.dp).height(14.dp).background(parseHexColor(notice.accentColor))
                    )
                    Column(
                        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = notice.title,
                            modifier = Modifier.fillMaxWidth(),
                            color = parseHexColor(notice.textColor),
                            fontSize = AppDimensions.fontXs,
                            fontWeight = FontWeight.Medium
                        )
                        // An empty content string leaves only the title, with no extra 3 dp gap.
                        if (notice.content.isNotEmpty()) {
                            Text(
                                text = notice.content,
                                modifier = Modifier.padding(top = 3.dp).fillMaxWidth(),
                                color = colors.textSecondary,
                                fontSize = AppDimensions.fontXs,
                                lineHeight = 16.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
