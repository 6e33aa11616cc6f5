package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions

// 固定 K 列网格：cells.chunked(columns)，不足的行末补占位 Spacer 保列宽
@Composable
private fun <T> MetricGrid(
    columns: Int,
    cells: List<T>,
    cell: @Composable (T) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm), horizontalAlignment = Alignment.Start) {
        // chunked throws when columns is zero or negative.
        cells.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { item -> Box(modifier = Modifier.weight(1f)) { cell(item) } }
                // Pad a short last row with weighted spacers so its cells keep the full-row width.
                // For example, 5 cells in 3 columns gives a last row of 2 cells plus 1 spacer,
                // each one third wide.
                repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** 顶部 1dp hairline（drawBehind 不参与布局，不撑高） */
private fun Modifier.topHairline(color: Color): Modifier = this.drawBehind {
    val hairline = 1.dp.toPx()
    drawLine(
        color = color,
        start = androidx.compose.ui.geometry.Offset(0f, hairline / 2f),
        end = androidx.compose.ui.geometry.Offset(size.width, hairline / 2f),
        strokeWidth = hairline,
    )
}

/** 底边虚线（drawBehind 非布局；dashes 以 dp 计，按 density 换算） */
private fun Modifier.dashedBottomLine(
    color: Color,
    width: androidx.compose.ui.unit.Dp,
    dashes: FloatArray,
): Modifier = this.drawBehind {
    val strokePx = width.toPx()
    // Move up by half the stroke so the centred stroke stays inside the bounds instead of being
    // clipped at the bottom edge.
    val y = size.height - strokePx / 2f
    // Only dashes[0] (dash) and dashes[1] (gap) are read, so the array needs at least two entries.
    // At density 3, [4, 2] gives 12px dashes with 6px gaps.
    drawLine(
        color = color,
        start = androidx.compose.ui.geometry.Offset(0f, y),
        end = androidx.compose.ui.geometry.Offset(size.width, y),
        strokeWidth = strokePx,
        pathEffect = androidx.compose.ui.graphics.PathEffect.dashPathEffect(
            floatArrayOf(dashes[0] * density, dashes[1] * density), 0f
        ),
    )
}
