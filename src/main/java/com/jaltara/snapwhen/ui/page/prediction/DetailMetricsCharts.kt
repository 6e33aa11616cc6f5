/*
 * Parses hex colour strings into Compose colours and draws a six-axis radar chart on a Canvas.
 * RadarChart fixes the canvas at a 300×280 dp base size and hands off to drawRadar. drawRadar
 * scales every base measurement by the ratio of actual width to base width. It draws in layers:
 * dashed grid rings, then axes, the filled data polygon, data points, and finally the labels,
 * which are drawn with an Android Paint on the native canvas. Each axis's applicable flag decides
 * whether it joins the polygon and which colours its axis line and label use.
 */
package com.jaltara.snapwhen.ui.page.prediction

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * Dash and gap lengths for the grid rings in base units; drawRadar multiplies both by the scale
 * factor.
 */
private val RADAR_DASH = floatArrayOf(4f, 3f)

/**
 * 解析 #RGB / #RRGGBB / #AARRGGBB 形式的颜色字符串，无法解析时返回 fallback。
 */
fun String.metricColor(fallback: Color = Color.Transparent): Color {
    val text = trim()
    // Rejects anything shorter than "#RGB" or not starting with '#', so "#12" returns the
    // fallback.
    if (text.length < 4 || text[0] != '#') return fallback
    val hex = text.substring(1)
    val normalized = when (hex.length) {
        // Short form doubles each digit and prepends opaque alpha, e.g. "#abc" becomes "FFaabbcc".
        3 -> "FF" + hex[0] + hex[0] + hex[1] + hex[1] + hex[2] + hex[2]
        6 -> "FF$hex"
        8 -> hex
        else -> return fallback
    }
    return try {
        // Eight hex digits fit in a Long; toInt keeps the low 32 bits as ARGB, so "FF000000" is
        // opaque black. Non-hex characters such as "#GGG" throw and fall back.
        Color(normalized.toLong(16).toInt())
    } catch (e: NumberFormatException) {
        fallback
    }
}

/**
 * 雷达图项：6 个轴。
 * 所有数据归一化至 0-100 范围（100 = 满分），由调用方计算后传入。
 * @param labels 轴标签
 * @param values 归一化评分 0-100
 * @param applicable 每个轴是否有实际数据；false 的轴不参与数据多边形，轴线颜色变浅且为虚线，标签变浅
 * @param isSunrise true=日出，false=日落
 */
@Composable
fun RadarChart(
    labels: List<String>,
    values: List<Int>,
    applicable: List<Boolean>,
    isSunrise: Boolean,
    modifier: Modifier = Modifier
) {
    Canvas(modifier.size(RADAR_W.dp, RADAR_H.dp)) {
        drawRadar(labels, values, applicable, isSunrise)
    }
}

// 雷达图尺寸/排布常量（基准 dp / 顶点数 / 虚线周期）
private const val RADAR_W = 300f              // 基准宽度
private const val RADAR_H = 280f              // 基准高度
private const val RADAR_CY = 142f             // 基准中心 Y
private const val RADAR_MAX_R = 84f           // 基准最大半径
private const val RADAR_VERTEX = 6            // 顶点数（6 个轴）
private const val RADAR_LABEL_R_EXTRA = 26f   // 标签在最大半径外侧的偏移
private const val RADAR_LABEL_SIZE = 12f      // 标签基准字号
private const val RADAR_POINT_R = 3.5f        // 数据点半径
private val RADAR_DASH_DISABLED = floatArrayOf(3f, 3f)  // 不可用轴虚线周期

private fun DrawScope.drawRadar(
    labels: List<String>,
    values: List<Int>,
    applicable: List<Boolean>,
    isSunrise: Boolean
) {
    // Scale factor from base to pixels. For a 600 px wide canvas k = 2, giving maxR = 168 px and
    // cy = 284 px.
    val k = size.width / RADAR_W
    // X is centred on the width, while Y comes from the fixed base constant rather than half the
    // height.
    val cx = size.width / 2f
    val cy = RADAR_CY * k
    val maxR = RADAR_MAX_R * k
    val n = RADAR_VERTEX

    // 语义色走 ComponentPalette / theme，不硬编码
    val gridColor = ComponentPalette.radarGrid
    val axisColorDisabled = ComponentPalette.radarAxisDisabled
    val labelColor = ComponentPalette.radarLabel
    val labelColorDisabled = ComponentPalette.radarLabelDisabled
    val accentStroke = if (isSunrise) ComponentPalette.sunriseAccent else AppColors.primary
    val accentFill = if (isSunrise) ComponentScrim.radarFillSunrise else ComponentScrim.radarFillSunset

    // Starts at -π/2 so axis 0 points straight up. Steps of 60° then run clockwise on screen,
    // because y grows downward.
    val angles = List(n) { i -> (-Math.PI / 2 + 2 * Math.PI * i / n).toFloat() }

    // 网格环
    val gridStroke = Stroke(
        width = 1f * k,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(RADAR_DASH[0] * k, RADAR_DASH[1] * k))
    )
    // Three rings mark scores of about 33, 67 and 100 on the 0–100 scale.
    listOf(maxR / 3f, maxR * 2f / 3f, maxR).forEach { r ->
        val p = Path()
        for (i in 0 until n) {
            val x = cx + r * cos(angles[i])
            val y = cy + r * sin(angles[i])
            if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
        }
        p.close()
        drawPath(p, color = gridColor, style = gridStroke)
    }

    // 轴线 —— 可用轴实线，不可用轴灰色虚线
    val disableDash = PathEffect.dashPathEffect(floatArrayOf(RADAR_DASH_DISABLED[0] * k, RADAR_DASH_DISABLED[1] * k))
    for (i in 0 until n) {
        // Axes without a flag count as applicable.
        val isApplicable = applicable.getOrElse(i) { true }
        val endX = cx + maxR * cos(angles[i])
        val endY = cy + maxR * sin(angles[i])
        drawLine(
            color = if (isApplicable) gridColor else axisColorDisabled,
            start = Offset(cx, cy),
            end = Offset(endX, endY),
            strokeWidth = 1f * k,
            cap = StrokeCap.Round,
            pathEffect = if (isApplicable) null else disableDash
        )
    }

    // 数据多边形填充（只包含可用轴）
    val dataPath = Path()
    var started = false
    for (i in 0 until n) {
        // Skipped axes leave no vertex, so the polygon joins the neighbouring applicable axes
        // directly.
        if (!applicable.getOrElse(i) { true }) continue
        // A missing value plots at the centre. A value of 50 lands at half of maxR.
        val v = values.getOrElse(i) { 0 }
        val r = maxR * (v / 100f)
        val x = cx + r * cos(angles[i])
        val y = cy + r * sin(angles[i])
        if (!started) {
            dataPath.moveTo(x, y)
            started = true
        } else {
            dataPath.lineTo(x, y)
        }
    }
    // With no applicable axis the path is empty, so neither fill nor outline is drawn.
    if (started) {
        dataPath.close()
        drawPath(dataPath, color = accentFill, style = Fill)
        // The outline is drawn after the fill so it sits on top of the translucent area.
        drawPath(dataPath, color = accentStroke, style = Stroke(width = 2f * k, join = StrokeJoin.Round))
    }

    // 数据点（只在可用轴绘制）
    for (i in 0 until n) {
        if (!applicable.getOrElse(i) { true }) continue
        val v = values.getOrElse(i) { 0 }
        val r = maxR * (v / 100f)
        val x = cx + r * cos(angles[i])
        val y = cy + r * sin(angles[i])
        drawCircle(color = accentStroke, radius = RADAR_POINT_R * k, center = Offset(x, y))
    }

    // 轴标签 —— 原生文字绘制
    val labelR = maxR + RADAR_LABEL_R_EXTRA * k
    val canvas = drawContext.canvas
    val paint = Paint().apply {
        isAntiAlias = true
        textSize = RADAR_LABEL_SIZE * k
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    }
    val metrics = paint.fontMetrics
    // Ascent is negative and descent positive. With ascent -11 and descent 3 the offset is 4,
    // which moves the baseline down so the text is vertically centred on the label point.
    val baselineOffset = -(metrics.ascent + metrics.descent) / 2f
    labels.forEachIndexed { i, label ->
        val isApplicable = applicable.getOrElse(i) { true }
        paint.color = (if (isApplicable) labelColor else labelColorDisabled).toArgb()
        val lx = cx + labelR * cos(angles[i])
        val ly = cy + labelR * sin(angles[i])
        // Paint uses centred alignment, so lx is the horizontal middle of each label.
        canvas.nativeCanvas.drawText(label, lx, ly + baselineOffset, paint)
    }
}
