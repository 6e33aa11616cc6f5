package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.buildSunriseDecisionReason
import com.jaltara.snapwhen.domain.util.buildSunriseVerdict
import com.jaltara.snapwhen.domain.util.getWakeUpAdviceColor
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * The panel still renders in full when sunriseEvalResult is null. Every value below has a fallback
 * or is passed on as null.
 */
@Composable
fun SunriseWakeUpPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    val result = state.sunriseEvalResult
    // A missing result or advice counts as a score of 0.0, which drives both the badge colour and
    // the index shown below.
    val score = result?.wakeUpAdvice?.worthGettingUpScore ?: 0.0
    PanelShell(
        title = "值得早起吗",
        emoji = "⏰",
        bg = ComponentScrim.warmSurface,
        ink = ComponentPalette.sunriseDetailInk,
        badgeLabel = buildSunriseVerdict(result),
        badgeColor = cssColor(getWakeUpAdviceColor(score, dark)),
    ) {
        // A null or empty reason falls back to placeholder text, so the reason column is never
        // blank.
        val reason = result?.wakeUpAdvice?.reason?.takeIf { it.isNotEmpty() } ?: "暂无判断依据"
        // 分数与依据
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // The fixed 72.dp width keeps the reason column starting at the same place however
                // many digits the score has.
                Column(modifier = Modifier.width(72.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // toInt() truncates rather than rounds, so a score of 87.9 shows as 87.
                    Text(
                        text = score.toInt().toString(),
                        color = ComponentPalette.sunriseDetailInk,
                        fontSize = AppDimensions.fontLg,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "早起指数",
                        color = colors.textTertiary,
                        fontSize = 10.sp,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
                // weight(1f) gives the reason text all the row width left after the score column.
                Column(
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = reason,
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                        lineHeight = 17.sp,
                    )
                }
            }

            // The clip and the gradient use the same corner radius, so the gradient's corners
            // match the row's rounded edges.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(AppDimensions.radiusMd))
                    .angledGradientBackground(
                        90f,
                        listOf(
                            ComponentPalette.sunriseActionFrom to 0f,
                            ComponentPalette.sunriseActionTo to 1f,
                        ),
                        RoundedCornerShape(AppDimensions.radiusMd),
                    )
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SunriseTimeCell(
                    label = "出发",
                    value = result?.wakeUpAdvice?.departBefore,
                    sub = sunriseWakeUpAtText(state),
                )
                SunriseTimeCell(
                    label = "到达",
                    value = result?.wakeUpAdvice?.arriveBy,
                    sub = "提前架机",
                )
                SunriseTimeCell(
                    label = "日出",
                    value = result?.sunriseTime,
                    sub = sunriseVisibleText(state),
                )
            }
        }

        // 详细说明卡片
        PanelDesc(buildSunriseDecisionReason(result))
    }
}
