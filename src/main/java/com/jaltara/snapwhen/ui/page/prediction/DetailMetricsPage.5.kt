package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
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
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Score-composition card: one weight row per scene dimension plus an explanatory footnote.
@Composable
private fun WeightPane(sunrise: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    // When sunrise or its sceneFitness is null, every row still renders with a 0.0 score and a
    // null weight passed to weightPercent.
    val fitness = sunrise?.sceneFitness
    Column(
        modifier = Modifier.metricsCard(colors),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        CardTitle("🧮", "评分构成与权重", ComponentScrim.warmSurface)
        
        WeightRow(
            label = "朝霞",
            score = fitness?.fireCloudScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.fireCloud),
            colorStart = colors.danger,
            colorEnd = ComponentPalette.warmAmber
        )
        // 云海晨雾子项：仅在 applicable 时渲染。
        if (sunrise?.morningMist?.applicable == true) {
            // This row appears only when morningMist.applicable is true; a null sunrise or
            // morningMist hides it, whatever the seaOfClouds weight is.
            WeightRow(
                label = "云海晨雾",
                score = fitness?.seaOfCloudsScore ?: 0.0,
                weightText = weightPercent(fitness?.weights?.seaOfClouds),
                colorStart = ComponentPalette.mistInk,
                colorEnd = ComponentPalette.mistLight
            )
        }
        WeightRow(
            label = "日出圆盘",
            score = fitness?.sunDiscScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.sunDisc),
            colorStart = ComponentPalette.sunGoldLight,
            colorEnd = ComponentPalette.sunriseAccent
        )
        WeightRow(
            label = "剪影",
            score = fitness?.silhouetteScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.silhouette),
            colorStart = ComponentPalette.warmAmber,
            colorEnd = ComponentPalette.sceneSilhouetteEnd
        )
         WeightRow(
            label = "延时",
            score = fitness?.timelapseScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.timelapse),
            colorStart = ComponentPalette.sunGoldLight,
            colorEnd = ComponentPalette.warmAmber
        )
        // Modifier order matters here: the first padding places the divider a spacingMd below the
        // last row, and the second padding keeps the text a further spacingMd below the divider.
        Text(
            text = "ⓘ 权重随地形自适应：云海维度不成立（平原）时权重为 0，并按比例回填给朝霞与日出圆盘，因此各行权重之和恒为 100%。",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd)
                .drawBehind {
                    // Thin divider line along the top edge
                    val strokeWidth = 1.dp.toPx()
                    // The line is drawn at half the stroke width, so the full 1dp stroke stays
                    // inside the top edge instead of being half clipped above it.
                    drawLine(
                        color = colors.borderLight,
                        start = Offset(0f, strokeWidth / 2f),
                        end = Offset(size.width, strokeWidth / 2f),
                        strokeWidth = strokeWidth
                    )
                }
                .padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            lineHeight = 16.sp
        )
    }
}
