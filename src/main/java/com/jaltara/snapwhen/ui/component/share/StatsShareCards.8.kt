package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.StatsSceneTrack
import com.jaltara.snapwhen.ui.theme.StatsSceneColor
import com.jaltara.snapwhen.ui.theme.StatsTheme

/** 长期趋势图：各桶平均分（0–100）的折线与圆点，下方为桶标签。 */
@Composable
private fun LongTrendChart(input: StatsShareInput, modifier: Modifier = Modifier) {
    val points = longTrendPoints(input)
    val lineColor = StatsTheme.MetricResult
    val dotColor = StatsTheme.MetricResult
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(150.dp)
    ) {
        if (points.isEmpty()) return@Canvas
        val w = size.width
        val h = size.height
        // With a single point stepX is 0, so it sits at x = 0 and there is no division by zero; 5
        // points on 400px give stepX 100.
        val stepX = if (points.size > 1) w / (points.size - 1) else 0f

        // 分数 0–100 映射到画布高度，分数越高越靠上
        fun yOf(score: Double): Float = h - (score / 100.0).coerceIn(0.0, 1.0).toFloat() * h

        // 无数据的点会断开折线
        var last: Offset? = null
        points.forEachIndexed { i, p ->
            if (p.hasData) {
                val cur = Offset(i * stepX, yOf(p.avgScore))
                last?.let {
                    drawLine(
                        color = lineColor,
                        start = it,
                        end = cur,
                        strokeWidth = 3f,
                        cap = StrokeCap.Round,
                    )
                }
                last = cur
            } else {
                // A point without data ends the segment, so the next data point starts a new line
                // and an isolated point gets only its dot.
                last = null
            }
        }
        // Dots are drawn in a second pass so they sit on top of every line segment.
        points.forEachIndexed { i, p ->
            if (p.hasData) {
                drawCircle(
                    color = dotColor,
                    radius = 4f,
                    center = Offset(i * stepX, yOf(p.avgScore)),
                )
            }
        }
    }
    Row(modifier = Modifier.fillMaxWidth()) {
        points.forEach { p ->
            Text(
                text = p.label,
                modifier = Modifier.weight(1f),
                color = ShareColors.textTertiary,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/** 场景分布环形图 */
@Composable
private fun SceneDonut(trackData: StatsSceneTrack, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val stroke = 14f
        val rect: Rect = size.toRect()
        // The rect is inset by half the stroke (7px) so the ring's outer edge stays inside the
        // canvas.
        val arcRect = Rect(
            left = stroke / 2,
            top = stroke / 2,
            right = rect.right - stroke / 2,
            bottom = rect.bottom - stroke / 2,
        )
        // -90° starts the first arc at 12 o'clock.
        var start = -90f
        trackData.items.forEach { item ->
            if (item.percent <= 0.0) return@forEach
            // 25% becomes a 90° sweep; if percents sum below 100 the ring keeps a gap.
            val sweep = (item.percent / 100.0 * 360.0).toFloat()
            drawArc(
                color = StatsSceneColor.of(if (item.isOther) "other" else item.sceneCode),
                startAngle = start,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = Offset(arcRect.left, arcRect.top),
                size = Size(arcRect.width, arcRect.height),
                style = Stroke(width = stroke, cap = StrokeCap.Butt),
            )
            start += sweep
        }
    }
}
