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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.MorningMistAssessment
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlin.math.abs

// Mist altitude axis: lays out the site elevation, fog top, basin minimum and margin labels.
@Composable
private fun MistAltitudeAxis(mist: MorningMistAssessment, riskColor: Color) {
    // Each value may be null, and a null value drops its row instead of showing a placeholder.
    val siteElevation = mist.siteElevationMeters
    val fogTop = mist.fogTopEstimateMeters
    val basinMin = mist.basinMinElevationMeters
    val margin = mist.marginMeters
    val colors = AppTheme.colors

    // Rows always appear in the same order (site, fog top, basin, margin) whatever the values, so
    // a site below the fog top is still drawn above it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = ComponentPalette.mistSurface,
                shape = RoundedCornerShape(AppDimensions.radiusMd)
            )
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 机位线
        if (siteElevation != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${numText(siteElevation)}m",
                    modifier = Modifier.width(50.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                )
                // The weighted spacer pushes the site label to the right edge, matching the labels
                // in the other rows.
                Box(Modifier.weight(1f))
                Text(
                    text = "● 机位 ${numText(siteElevation)}m",
                    color = riskColor,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // 雾顶线
        if (fogTop != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${numText(fogTop)}m",
                    modifier = Modifier.width(50.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
                // 虚线
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .drawBehind {
                            // The line runs through the vertical middle of the 1dp box, with 4dp
                            // dashes and 4dp gaps starting at phase 0.
                            drawLine(
                                color = ComponentPalette.mistInk,
                                start = Offset(0f, size.height / 2),
                                end = Offset(size.width, size.height / 2),
                                strokeWidth = 1.dp.toPx(),
                                pathEffect = PathEffect.dashPathEffect(
                                    floatArrayOf(4.dp.toPx(), 4.dp.toPx()),
                                    0f
                                ),
                            )
                        }
                )
                Text(
                    text = "雾顶 ${numText(fogTop)}m",
                    color = ComponentPalette.mistInk,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }
        // 盆地底面线
        if (basinMin != null && fogTop != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${numText(basinMin)}m",
                    modifier = Modifier.width(50.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(20.dp)
                        .angledGradientBackground(
                            90f,
                            listOf(
                                ComponentPalette.mistInk to 0f,
                                ComponentPalette.mistLight to 1f
                            ),
                            RoundedCornerShape(AppDimensions.radiusSm)
                        ),
                )
                Text(
                    text = "云海",
                    color = ComponentPalette.mistInk,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }
        // 机位余量
        if (margin != null) {
            // Only a positive margin gets the "约 " prefix, and the sign is dropped by abs, so
            // being below the fog top shows only as the trailing suffix. For example, -30 gives
            // "机位高出雾顶 30m（在雾中）", 12 gives "机位高出雾顶 约 12m" and 0 gives "机位高出雾顶 0m".
            val marginText = "机位高出雾顶 ${if (margin > 0) "约 " else ""}${numText(abs(margin))}m${if (margin < 0) "（在雾中）" else ""}"
            // Zero counts as not in the fog, so a margin of exactly 0 keeps the normal ink color
            // rather than the danger color.
            val marginColor = if (margin >= 0) ComponentPalette.mistInk else ComponentPalette.mistDanger
            Text(
                text = marginText,
                modifier = Modifier.padding(top = 4.dp),
                color = marginColor,
                fontSize = AppDimensions.fontXs,
            )
        }
    }
}
