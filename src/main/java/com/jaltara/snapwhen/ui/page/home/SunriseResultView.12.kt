package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Labelled score with a gauge below it; the gauge fill is the score clamped to 0..100.
@Composable
private fun RowScope.MistFactorBar(
    label: String,
    score: Double
) {
    val colors = AppTheme.colors
    // Clamped so out-of-range scores keep the gauge within its track: 42.0 gives 0.42, 130.0 gives
    // 1.0 and -5.0 gives 0.0.
    val ratio = (score / 100.0).coerceIn(0.0, 1.0).toFloat()

    // The weight splits the parent row's width evenly among sibling bars, which is why this is a
    // RowScope extension.
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs
            )
            // Shows the rounded raw score, not the clamped one, so 130.0 reads "130" while the
            // gauge is simply full.
            Text(
                text = Math.round(score).toString(),
                modifier = Modifier.padding(start = 4.dp),
                color = ComponentPalette.mistInk,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .background(
                        color = colors.gaugeTrack,
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
            )
            // Declared after the track so the Box stacks it on top; a ratio of 0 gives it zero
            // width and leaves only the track visible.
            Box(
                modifier = Modifier
                    .fillMaxWidth(ratio)
                    .height(6.dp)
                    .angledGradientBackground(
                        degrees = 90f,
                        stops = listOf(
                            ComponentPalette.mistInk to 0f,
                            ComponentPalette.mistLight to 1f
                        ),
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
            )
        }
    }
}

private fun levelEmoji(score: Double): String {
    return when {
        // The boundary is inclusive: 56.0 passes while 55.9 gets the warning.
        score >= 56 -> "✅"
        else -> "⚠️"
    }
}
