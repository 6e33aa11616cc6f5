package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlin.collections.listOf
import kotlin.ranges.coerceIn

// Mist factor bar: a label and rounded score above a gauge track whose
// filled portion follows the score.

@Composable
private fun RowScope.SunriseMistFactorBar(label: String, score: Double) {
    val colors = AppTheme.colors
    // weight(1f) gives each bar in the row an equal share of the width.
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Row(modifier = Modifier.padding(bottom = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(text = label, fontSize = AppDimensions.fontXs, color = colors.textSecondary)
            // Unlike the bar, the label is not clamped: 130 still reads "130". Math.round rounds
            // halves up, so 42.5 shows "43".
            Text(
                text = Math.round(score).toString(),
                modifier = Modifier.padding(start = 4.dp),
                fontSize = AppDimensions.fontXs,
                color = ComponentPalette.mistInk,
                fontWeight = FontWeight.Bold
            )
        }
        // Children stack in order, so the fill is drawn over the track. TopStart anchors it to
        // grow from the left edge.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .background(colors.gaugeTrack)
            )
            // Score is clamped to 0..100 before scaling, since fillMaxWidth only accepts fractions
            // from 0 to 1. For example, 42.6 fills 42.6% of the track, 130 fills all of it, and -5
            // fills none.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction = (score.coerceIn(0.0, 100.0) / 100.0).toFloat())
                    .height(6.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .angledGradientBackground(
                        degree = 90f,
                        colorStops = listOf(
                            ComponentPalette.mistInk to 0f,
                            ComponentPalette.mistLight to 1f
                        ),
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
            )
        }
    }
}
