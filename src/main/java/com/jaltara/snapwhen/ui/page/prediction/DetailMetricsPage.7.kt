package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws a labelled score bar with a weight readout.
@Composable
private fun WeightRow(
    label: String, score: Double, weightText: String,
    colorStart: Color, colorEnd: Color
) {
    val colors = AppTheme.colors
    // Scores outside 0..100 are clamped so the fill never overflows or goes negative: 42.0 gives
    // 0.42, 150.0 gives 1.0, -5.0 gives 0.0.
    val fraction = (score.coerceIn(0.0, 100.0) / 100.0).toFloat()

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed column widths (62, 28 and 52 dp) keep bars and numbers aligned when several rows
        // are stacked.
        Text(
            text = label,
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.width(62.dp)
        )
        // The track takes whatever width remains after the 142 dp of fixed text columns.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = AppDimensions.spacingSm)
                .height(12.dp)
                .background(colors.gaugeTrack, CircleShape)
        ) {
            // Same height and shape as the track, so the fill's rounded ends sit flush inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(12.dp)
                    .background(
                        Brush.horizontalGradient(listOf(colorStart, colorEnd)),
                        CircleShape
                    )
            )
        }
        // This readout gets the unclamped score, while the bar uses the clamped fraction.
        Text(
            text = metricNum(score),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(28.dp),
            textAlign = TextAlign.End
        )
        Text(
            text = weightText,
            color = colors.textTertiary,
            fontSize = 10.sp,
            modifier = Modifier.width(52.dp),
            textAlign = TextAlign.End
        )
    }
}
