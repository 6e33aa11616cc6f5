package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.getConfidenceBadgeStyle
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Prediction confidence card: shows a level badge, the uncertainty sources and a
// recommendation.
@Composable
private fun ConfidenceCard(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult,
    sunrise: SunriseEvaluateResult
) {
    val colors = AppTheme.colors

    val rawLevel = rawConfidenceLevel(isSunrise, sunset, sunrise)
    // The badge style depends on both the level and dark mode.
    val badgeStyle = getConfidenceBadgeStyle(rawLevel, colors.isDark)
    val badgeColor = metricColor(badgeStyle.color, colors.textTertiary)
    // badgeBg and badgeColor also tint the recommendation box, so the tip always matches the
    // badge's confidence level.
    val badgeBg = metricColor(badgeStyle.bg, colors.skyLighter)

    val sources = uncertaintySources(isSunrise, sunset, sunrise)
    val recommendation = confidenceRecommendation(isSunrise, sunset, sunrise)

    Column(
        modifier = Modifier.metricsCard(colors),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CardTitle("🔍", "预测可信度", colors.warningBg)
            Text(
                text = badgeStyle.text,
                modifier = Modifier
                    .background(badgeBg, CircleShape)
                    .padding(horizontal = 12.dp, vertical = 3.dp),
                color = badgeColor,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }

        // With no uncertainty sources, the whole list column is left out rather than leaving an
        // empty gap.
        if (sources.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                sources.forEachIndexed { index, source ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = if (index == 0) 0.dp else 3.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "·",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontSm
                        )
                        Text(
                            text = source,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = AppDimensions.spacingXs),
                            color = colors.textSecondary,
                            fontSize = AppDimensions.fontSm
                        )
                    }
                }
            }
        }

        // An empty recommendation hides the tip box entirely.
        if (recommendation.isNotEmpty()) {
            Text(
                text = "💡 $recommendation",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm)
                    .background(badgeBg, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(horizontal = AppDimensions.spacingSm, vertical = 7.dp),
                color = badgeColor,
                fontSize = AppDimensions.fontXs
            )
        }
    }
}
