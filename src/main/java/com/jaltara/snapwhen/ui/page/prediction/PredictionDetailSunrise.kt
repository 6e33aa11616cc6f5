package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.buildSunriseCoverageNoticeView
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.getSunriseBurnScore
import com.jaltara.snapwhen.domain.util.getSunriseClarityScore
import com.jaltara.snapwhen.domain.util.getSunriseCloudConditionScore
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Sunrise glow panel: lays out the morning probability, the sub-metrics,
// the burn intensity, and the colour palette inside a shared panel shell.
@Composable
fun SunriseGlowPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    // The result may be null. Every read below goes through a safe call, so the panel still
    // renders, with fallbacks, before any result exists.
    val r = state.sunriseEvalResult
    val warm = ComponentScrim.warmSurface
    val ink = ComponentPalette.sunriseDetailInk
    // This is null whenever the result or its morning probability is missing. The chip and the
    // hero percent both receive that null.
    val prob = r?.morningProbability?.overall

    PanelShell(
        title    = "晨光预测简报",
        emoji    = "🌅",
        bgColor  = warm,
        iconBg   = ink,
        chipText = probabilityLevelText(prob),
        chipColor = cssColor(probabilityLevelColor(prob)),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            // hero
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("朝霞概率", modifier = Modifier.weight(1f),
                    color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                Text("${probabilityPercent(prob)}%", color = ink,
                    fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
            }

            // sub-metrics
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The list order sets the left-to-right order of the cells. It matches the three
                // factors named in the description below.
                listOf(
                    "云层条件" to getSunriseCloudConditionScore(r),
                    "近地通透" to getSunriseClarityScore(r),
                    "朝霞强度" to getSunriseBurnScore(r),
                ).forEach { (label, score) -> SunriseSubMetricCell(label, score) }
            }

            // burnsky
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 52dp label width matches the "主色" row, so both value columns start at
                // the same x.
                Text("朝霞强度", modifier = Modifier.width(52.dp),
                    color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                // takeIf turns an empty name into null, so a blank intensity name shows the same
                // "无明显朝霞" fallback as a missing result.
                Text(r?.burnskyIntensity?.name?.takeIf { it.isNotEmpty() } ?: "无明显朝霞",
                    color = colors.textPrimary, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                // An empty duration string falls back to "暂无预估" just as a null one does, so the
                // row never ends in a bare "满色约 ".
                Text(" · 满色约 ${r?.burnskyIntensity?.durationEstimate?.takeIf { it.isNotEmpty() } ?: "暂无预估"}",
                    color = colors.textTertiary, fontSize = AppDimensions.fontXs)
            }

            // main colour
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("主色", modifier = Modifier.width(52.dp),
                    color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                // The weight makes the swatch row take the leftover width, which pins the palette
                // description to the trailing edge.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The first swatch has no start padding, so it lines up with the value column.
                    // Later swatches are spaced 6dp apart.
                    sunriseColorSwatches(r?.colorPrediction?.primaryColors).forEachIndexed { idx, c ->
                        Box(modifier = Modifier
                            .padding(start = if (idx == 0) 0.dp else 6.dp)
                            .size(24.dp)
                            .clip(RoundedCornerShape(AppDimensions.radiusSm))
                            .background(c)
                        )
                    }
                }
                Text(describeColorPalette(r?.colorPrediction?.primaryColors),
                    color = ink, fontSize = AppDimensions.fontXs)
            }
        }

        PanelDesc("朝霞概率由云层条件、近地通透度与朝霞强度共同决定；满色时长为后端预估，非固定值。")

        // Coverage notice for the sunrise result.
        CoverageNoticeNote(buildSunriseCoverageNoticeView(r, dark))
    }
}
