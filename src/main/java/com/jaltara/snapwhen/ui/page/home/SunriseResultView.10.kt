package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws a labelled score bar with a gradient fill.
@Composable
private fun SceneBarRow(label: String, score: Double, colorStart: Color, colorEnd: Color) {
    val colors = AppTheme.colors
    // Scores are on a 0–100 scale; clamping keeps out-of-range values from drawing past the track
    // or negative. For example, 75 gives 0.75 and 130 gives a full bar.
    val fraction = (score / 100.0).coerceIn(0.0, 1.0).toFloat()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed label width makes bars in stacked rows start at the same x position.
        Text(
            text = label,
            modifier = Modifier.width(60.dp),
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary
        )
        // The weight gives the bar whatever width the two fixed-width texts leave. The fill is
        // drawn over the track and anchored at the start.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingXs, end = AppDimensions.spacingXs),
            contentAlignment = Alignment.CenterStart
        ) {
            // Track
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .background(colors.gaugeTrack, RoundedCornerShape(AppDimensions.radiusFull))
            )
            // Filled bar
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(10.dp)
                    .angledGradientBackground(
                        angleDegrees = 90f,
                        stops = listOf(colorStart to 0f, colorEnd to 1f),
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
            )
        }
        // This shows the unclamped score, so it can differ from the drawn fraction.
        Text(
            text = "${numText(score)}分",
            modifier = Modifier.width(32.dp),
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary,
            textAlign = TextAlign.End
        )
    }
}
