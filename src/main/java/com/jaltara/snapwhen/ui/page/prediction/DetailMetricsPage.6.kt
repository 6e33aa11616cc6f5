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
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Scene-fit breakdown card: lists the four scene scores with their percentage share.
@Composable
private fun SceneSharePane(sunset: SunsetEvaluateResult?) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.metricsCard(colors),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CardTitle(icon = "🧮", title = "场景适配构成", iconBg = ComponentScrim.warmSurface)
        // When sunset or its sceneFitness is null, all four rows still render, each showing a
        // score of 0.0.
        val f = sunset?.sceneFitness
        // The displayed score falls back to 0.0, but sceneSharePercent gets the raw nullable score
        // and the whole result.
        WeightRow("火烧云", f?.fireCloudScore ?: 0.0, sceneSharePercent(sunset, f?.fireCloudScore), colors.danger, colors.primary)
        WeightRow("落日圆盘", f?.sunDiscScore ?: 0.0, sceneSharePercent(sunset, f?.sunDiscScore), ComponentPalette.sunGoldLight, colors.primary)
        WeightRow("剪影", f?.silhouetteScore ?: 0.0, sceneSharePercent(sunset, f?.silhouetteScore), colors.primary, ComponentPalette.sceneSilhouetteEnd)
        WeightRow("延时", f?.timelapseScore ?: 0.0, sceneSharePercent(sunset, f?.timelapseScore), ComponentPalette.sunGoldLight, ComponentPalette.warmAmber)
        // The first top padding sets a gap before the divider, which drawBehind paints at the top
        // of the padded area. The second padding keeps the text below the line.
        Text(
            text = "ⓘ 占比 = 各场景适配分 ÷ 四维总分，用于横向对比适配程度，不代表算法权重。",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd)
                .drawBehind {
                    // Thin divider line along the top edge
                    val sw = 1.dp.toPx()
                    // The line sits at half the stroke width so the full 1dp stroke stays inside
                    // the top edge instead of being half clipped.
                    drawLine(colors.borderLight, Offset(0f, sw / 2), Offset(size.width, sw / 2), sw)
                }
                .padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            lineHeight = 16.sp
        )
    }
}
