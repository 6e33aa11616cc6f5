package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.MorningMistAssessment
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Lays out the site elevation, fog top and basin rows of the morning mist assessment,
// plus its verdict line.
@Composable
private fun MistAltitudeAxis(mist: MorningMistAssessment?) {
    val c = AppTheme.colors
    val site = mist?.siteElevationMeters
    // A missing fog top becomes 0.0, so null and non-positive estimates both hide the fog-top row
    // and the basin row.
    val top = mist?.fogTopEstimateMeters ?: 0.0
    val low = mist?.basinMinElevationMeters ?: 0.0
    val verdict = mist?.verdict ?: ""
    // The first padding spaces the card from the content above, and the second insets the rows
    // inside the rounded background.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(c.skyLighter, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(AppDimensions.spacingSm)
    ) {
        // Site elevation has no fallback, so a null assessment or elevation skips this row rather
        // than showing 0m.
        if (site != null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The fixed 52.dp label width keeps the lines of every row starting at the same x,
                // so the rows read as one altitude axis.
                Text("${metricNum(site)}m", modifier = Modifier.width(52.dp), color = c.textSecondary, fontSize = AppDimensions.fontXs)
                Box(Modifier.weight(1f).height(2.dp).background(ComponentPalette.mistLine))
                Text("● 机位 ${metricNum(site)}m", color = c.success, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Bold)
            }
        }
        if (top > 0.0) {
            Row(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                Text("${metricNum(top)}m", modifier = Modifier.width(52.dp), color = c.textTertiary, fontSize = AppDimensions.fontXs)
                Box(Modifier.weight(1f).height(1.dp).dashedBottomLine(ComponentPalette.mistInk, 2.dp, floatArrayOf(3f, 3f)))
                Text("雾顶估算 ${metricNum(top)}m", color = ComponentPalette.mistInk, fontSize = AppDimensions.fontXs)
            }
        }
        // The basin band is drawn only when a fog top is also known, so a basin elevation alone
        // never appears.
        if (low > 0.0 && top > 0.0) {
            Row(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                Text("${metricNum(low)}m", modifier = Modifier.width(52.dp), color = c.textTertiary, fontSize = AppDimensions.fontXs)
                Box(Modifier.weight(1f).height(12.dp).background(Brush.horizontalGradient(listOf(ComponentPalette.mistInk, ComponentPalette.mistLight)), RoundedCornerShape(3.dp)))
                Text("云海带", color = ComponentPalette.mistInk, fontSize = AppDimensions.fontXs)
            }
        }
        // A null verdict becomes empty, and no verdict line is shown.
        if (verdict.isNotEmpty()) {
            Text(
                "✅ $verdict",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm)
                    .background(c.successBg, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(horizontal = AppDimensions.spacingSm, vertical = 7.dp),
                color = c.success,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
