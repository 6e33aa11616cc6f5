package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.StatsTheme
import com.jaltara.snapwhen.ui.theme.StatsThemeGradient
import kotlin.math.roundToInt

@Composable
private fun PosterTag(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .background(statsHeadChipBg, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

@Composable
private fun PosterMetricCell(index: Int, input: StatsShareInput, modifier: Modifier = Modifier) {
    val ov = input.detail.overview
    val empty = "—"
    val value: String
    val unit: String
    val label: String
    val color: Color
    // The index selects which overview metric this cell shows.
    when (index) {
        0 -> {
            // With no shoots the rate means nothing, so it shows the dash. Otherwise it is
            // rounded, e.g. 87.5 becomes "88".
            value = if (ov.shootCount > 0) ov.photoRate.roundToInt().toString() else empty
            unit = "%"
            label = "出片率"
            color = StatsTheme.metricResult
        }
        1 -> {
            // The photo count has no dash case, so zero shows as "0".
            value = input.detail.funnel.photo.toString()
            unit = "张"
            label = "出片张数"
            color = StatsTheme.metricResult
        }
        2 -> {
            // A score of 0.0 or below counts as no data and shows the dash.
            value = if (ov.avgWorkScore > 0.0) ov.avgWorkScore.roundToInt().toString() else empty
            unit = "分"
            label = "平均作品分"
            color = StatsTheme.metricBehavior
        }
        else -> {
            value = if (ov.bestWorkScore > 0.0) ov.bestWorkScore.roundToInt().toString() else empty
            unit = "分"
            label = "最佳作品分"
            color = StatsTheme.metricResult
        }
    }
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(value, color = color, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(unit, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 1.dp, bottom = 2.dp))
        }
        Text(label, color = ShareColors.textTertiary, fontSize = 10.sp,
            modifier = Modifier.padding(top = 5.dp))
    }
}

/**
 * Each pair from colorsOf is swapped so the Float becomes the first element, because
 * Brush.linearGradient's vararg overload takes (offset, color) stops.
 */
private fun themeGradientBrush(themeCode: String): Brush =
    Brush.linearGradient(*StatsThemeGradient.colorsOf(themeCode).map { it.second to it.first }.toTypedArray())
