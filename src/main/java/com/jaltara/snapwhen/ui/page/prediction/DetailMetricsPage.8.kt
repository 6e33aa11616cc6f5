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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws the near-ground clarity pane: its metric cells, a description line,
// and the morning mist altitude section when it applies.
@Composable
private fun ClarityPane(sunrise: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    val clarity = sunrise?.nearGroundClarity
    Column(Modifier.metricsCard(colors), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        CardTitle("\uD83D\uDC41\uFE0F", "\u8FD1\u5730\u901A\u900F\u5EA6\u660E\u7EC6", colors.successBg)
        // A null sunrise or clarity still draws all six cells, each showing zero. Humidity is
        // rounded to a whole percent, so 87.6 shows as 88%. Six cells at three per row give two
        // rows.
        val cells = arrayOf(
            ClarityCell("${Math.round(clarity?.relativeHumidity ?: 0.0)}%", "\u76F8\u5BF9\u6E7F\u5EA6", colors.textPrimary),
            ClarityCell("${toFixed1(clarity?.dewPointSpread ?: 0.0)}\u2103", "\u9732\u70B9\u5DEE", colors.textOrange),
            ClarityCell(toFixed2(clarity?.effectiveAod ?: 0.0), "\u6709\u6548 AOD", colors.purple),
            ClarityCell(toFixed2(clarity?.aod ?: 0.0), "\u6574\u67F1 AOD", colors.purple),
            ClarityCell(toFixed2(clarity?.hygroscopicGrowthFactor ?: 0.0), "\u5438\u6E7F\u56E0\u5B50", colors.purple),
            ClarityCell("${toFixed1(clarity?.visibilityKm ?: 0.0)}km", "\u80FD\u89C1\u5EA6", colors.success),
        )
        Box(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), contentAlignment = Alignment.TopStart) {
            // The lambda destructures each cell as value, label and color, so ClarityCell must
            // keep its properties in that order.
            MetricGrid(3, cells.asList()) { (value, label, color) ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(value, color = color, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 1)
                    Text(label, color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontXs, textAlign = TextAlign.Center, maxLines = 1)
                }
            }
        }
        // A null or empty description skips both the text and its top hairline.
        val desc = sunrise?.nearGroundClarity?.description.orEmpty()
        if (desc.isNotEmpty()) {
            Text(desc,
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd).topHairline(color = colors.borderLight),
                color = colors.textTertiary, fontSize = AppDimensions.fontXs, lineHeight = 16.sp)
        }
    }

    // The mist card sits beside the clarity card, not inside it. It is drawn only when mist data
    // exists and is marked applicable.
    val mist = sunrise?.morningMist
    if (mist != null && mist.applicable) {
        Column(Modifier.metricsCard(colors), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            CardTitle("\u26F0\uFE0F", "云海海拔轴", ComponentPalette.mistSurface)
            MistAltitudeAxis(mist)
        }
    }
}
