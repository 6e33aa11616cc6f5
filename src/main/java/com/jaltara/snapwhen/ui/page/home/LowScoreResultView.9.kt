package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

// Draws a 1dp dashed line along the top edge when show is true.
private fun Modifier.dashedTopBorder(color: Color, show: Boolean): Modifier = drawBehind {
    if (!show) return@drawBehind
    // The line sits at y = stroke / 2 so the whole 1dp stroke stays inside the bounds rather than
    // half above the top edge.
    val stroke = 1.dp.toPx()
    drawLine(
        color = color,
        start = Offset(0f, stroke / 2),
        end = Offset(size.width, stroke / 2),
        strokeWidth = stroke,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 4.dp.toPx()), 0f)
    )
}

/**
 * parseColor throws IllegalArgumentException on input it can't parse.
 */
private fun hexToColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

@Preview
@Composable
private fun LowScoreResultViewPreview() {
    SnapwhenTheme {
    }
}
