package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws a labelled percentage row with a gradient gauge and a short note beneath it.
@Composable
private fun CloudRow(label: String, percent: Double, note: String, colorStart: Color, colorEnd: Color) {
    val c = AppTheme.colors
    // Clamps to 0..100, then scales to the 0..1 fraction fillMaxWidth takes: 42.5 gives 0.425, 150
    // gives 1.0 and -5 gives 0.0.
    val pct = (percent.coerceIn(0.0, 100.0) / 100.0).toFloat()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标签 + 百分比数值
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) takes the spare width, pushing the percentage to the row's end.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = c.textSecondary,
                fontSize = AppDimensions.fontSm
            )
            // Shows the unclamped percent, so the number can read outside 0..100 while the bar
            // stays clamped.
            Text(
                text = formatNumber(percent) + "%",
                color = c.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }

        // 仪表盘进度条（圆角）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .background(c.gaugeTrack, CircleShape)
        ) {
            // Drawn inside the track at the same height and shape, so the fill covers the track's
            // left part; a zero fraction leaves only the track visible.
            Box(
                modifier = Modifier
                    .fillMaxWidth(pct)
                    .height(8.dp)
                    .background(
                        brush = Brush.horizontalGradient(listOf(colorStart, colorEnd)),
                        shape = CircleShape
                    )
            )
        }

        Text(
            text = note,
            modifier = Modifier.padding(top = 3.dp),
            color = c.textTertiary,
            fontSize = 10.sp
        )
    }
}
