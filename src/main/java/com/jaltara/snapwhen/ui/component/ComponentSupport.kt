package com.jaltara.snapwhen.ui.component

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Fill
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * 角度渐变（Modifier 扩展）。
 *
 * 角度语义（与 GradientAngle 对齐）：
 * - angleDeg = 0 向上（top）/ 90 向右（right）/ 180 向下（bottom）
 * - 按角度投影算出线段长度覆盖整块，stops 的位置 0f..1f 对应线段起点到终点
 *
 * 用法：
 * ```kotlin
 * .angledGradientBackground(
 *     angleDeg = GradientAngle.RightBottom,
 *     stops = listOf(c1 to 0f, c2 to 0.5f, c3 to 1f)
 * )
 * ```
 *
 * @param angleDeg 渐变方向角度（度，0=向上 / 90=向右 / 180=向下 / 270=向左）
 * @param stops 渐变色标列表，每项 (颜色, 位置 0f..1f)
 * @param shape 渐变形状（默认 RectangleShape 全填充）
 */
fun Modifier.angledGradientBackground(
    angleDeg: Float,
    stops: List<Pair<Color, Float>>,
    shape: Shape = RectangleShape,
): Modifier = this.drawBehind {
    // The brush is rebuilt on each draw from the current size, so the gradient follows resizing.
    val brush = linearGradientBrush(angleDeg, stops, size)
    drawOutline(outline = shape.createOutline(size, layoutDirection, this), brush = brush, style = Fill)
}

fun linearGradientBrush(
    angleDeg: Float,
    stops: List<Pair<Color, Float>>,
    size: Size,
): Brush {
    // A linear gradient needs at least two colours. An empty list draws nothing, and a single stop
    // draws as a solid fill.
    if (stops.isEmpty()) return SolidColor(Color.Transparent)
    if (stops.size == 1) return SolidColor(stops[0].first)

    val angleRad = Math.toRadians(angleDeg.toDouble())
    // 方向向量（向上 y 轴在画布是 -，所以方向 dy 取 -cos）
    val dx = sin(angleRad).toFloat()
    // Canvas y grows downward, so 0° (up) gives the vector (0, -1).
    val dy = -cos(angleRad).toFloat()

    // 渐变线段长度 = 沿方向覆盖给定 size 所需的总长度（投影到方向上的 width 加和）
    val spanLen = abs(size.width * dx) + abs(size.height * dy)
    val cx = size.width / 2f
    val cy = size.height / 2f

    // spanLen is the full span, split evenly about the centre. For example, 200×100 at 90° gives
    // spanLen 200, start (0, 50) and end (200, 50).
    val start = Offset(cx - spanLen * dx / 2f, cy - spanLen * dy / 2f)
    val end = Offset(cx + spanLen * dx / 2f, cy + spanLen * dy / 2f)

    // stops 中 color 在前、pos 在后，转为 Compose 所需的 pos 在前
    return Brush.linearGradient(
        colorStops = *stops.map { (color, pos) -> pos to color }.toTypedArray(),
        start = start,
        end = end,
    )
}
