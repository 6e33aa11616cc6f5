package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Score pane of the detail metrics page: a card with a radar chart, followed by the
// sunrise weight pane or the sunset scene share pane.
@Composable
private fun ScorePane(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?,
) {
    val colors = AppTheme.colors
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier
        .metricsCard(colors)) {
        CardTitle(icon = "📡", title = "核心指标雷达", iconBg = colors.infoBg)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingXs),
            contentAlignment = Alignment.Center,
        ) {
            // Per-axis availability is derived only from the sunrise result; sunset data is never
            // consulted for it.
            RadarChart(
                labels = radarLabels(isSunrise),
                values = radarValues(isSunrise, sunset, sunrise),
                // 逐维可用性
                applicable = radarApplicable(isSunrise, sunrise),
                isSunrise = isSunrise,
            )
        }
        // 日出态：「云海晨雾」轴不适用时显示说明
        if (isSunrise) {
            // sunrise 未拿到或 !applicable 都视为不适用
            val cloudSeaApplicable = sunrise?.morningMist?.applicable == true
            if (!cloudSeaApplicable) {
                Text(
                    text = "ⓘ 平原地形无云海机制，「云海晨雾」轴不适用，已从雷达中移除；其权重已回填给朝霞与日出圆盘。",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingMd)
                        .drawBehind {
                            // The stroke is centred at h / 2 so the full 1dp width stays inside
                            // the top edge. Because this draw sits between the two top paddings,
                            // the divider lies one spacingMd below the radar and one spacingMd
                            // above the note text.
                            val h = 1.dp.toPx()
                            drawLine(colors.borderLight, Offset(0f, h / 2), Offset(size.width, h / 2), h)
                        }
                        .padding(top = AppDimensions.spacingMd),
                )
            }
        }
    }
    // This pane is emitted after the card's Column closes, so it is laid out as a sibling of the
    // card in the caller's layout, not inside the card.
    if (isSunrise) {
        WeightPane(sunrise = sunrise)
    } else {
        SceneSharePane(sunset = sunset)
    }
}
