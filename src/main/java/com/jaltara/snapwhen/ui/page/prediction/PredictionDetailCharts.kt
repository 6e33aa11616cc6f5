/*
 * Draws the prediction-detail visuals with Compose. Each chart composable sizes a fixed Box,
 * paints arcs, paths and circles in a Canvas using coordinates scaled from a logical width, and
 * overlays Text composables for numbers and labels in the same Box. Inputs are clamped before any
 * geometry is computed, so each single sweep or radius stays within its track. PanelShell is
 * independent of the charts: it frames whatever content lambda it receives in a card with a header
 * row. Colours come from AppTheme.colors, read during composition, and from the static AppColors
 * palette, and two private previews render every composable with sample values.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 预测详情图表实现（手绘 Canvas）。
 *
 * 本文件包含"预测详情"页中的可视化组件：
 * 1. [HeroScoreRing]：白色描边进度环
 * 2. [PanelShell]：带图标、标题、徽标的面板外壳
 * 3. [SunsetGauge]：半圆仪表 —— 综合概率（0..1）的可视化
 * 4. [SceneRadarChart]：四象限雷达图 —— 4 个子维度：火烧云/落日圆盘/剪影/延时
 * 5. [CloudDonutChart]：三段式环形圆环 —— 高/中/低云三层贡献
 *
 * 颜色取自 [AppColors] / [AppTheme] 主题变量，不直接写 HEX。
 */

/**
 * 白色描边进度环：底环为半透明白色，进度弧从正上方顺时针绘制。
 *
 * @param score 分数（0..100），超出范围会被 clamp。
 * @param ringSize 环的尺寸。
 * @param strokeWidth 描边宽度。
 */
@Composable
fun HeroScoreRing(score: Int, ringSize: Dp = 120.dp, strokeWidth: Dp = 8.dp) {
    /** clamp 到 [0, 100]。 */
    val clamped = score.coerceIn(0, 100)

    Canvas(modifier = Modifier.size(ringSize)) {
        // Stroke is converted to pixels because the radius arithmetic mixes it with
        // size.minDimension, which is already in pixels. With the defaults, the stroke centre sits
        // at (120 − 8) / 2 = 56 dp, and half the stroke reaches exactly the 60 dp edge.
        val stroke = strokeWidth.toPx()
        /** 半径：让描边完整落在画布内。 */
        val radius = (size.minDimension - stroke) / 2f
        val center = Offset(size.width / 2f, size.height / 2f)

        // 底环
        drawCircle(
            color = ComponentScrim.white25,
            radius = radius,
            center = center,
            style = Stroke(width = stroke)
        )

        // 进度弧
        if (clamped > 0) {
            // Angles are degrees measured clockwise from 3 o'clock, so −90 starts at 12 o'clock. A
            // score of 87 sweeps 87 × 360 / 100 = 313.2°. Because of the guard, a score of 0 shows
            // only the base ring.
            drawArc(
                color = Color.White,
                startAngle = -90f,
                sweepAngle = clamped * 360f / 100f,
                useCenter = false,
                topLeft = Offset(center.x - radius, center.y - radius),
                size = Size(radius * 2f, 2f * radius),
                style = Stroke(width = stroke, cap = StrokeCap.Round)
            )
        }
    }
}

/**
 * 面板外壳：标题行（图标 + 标题 + 徽标 + 箭头）、分隔线和正文区域。
 *
 * @param title 标题
 * @param icon 图标文字
 * @param iconBg 图标背景色
 * @param iconColor 图标颜色（当前未使用）
 * @param badge 徽标文字，为空时不显示
 * @param badgeColor 徽标颜色
 * @param content 正文内容
 */
@Composable
fun PanelShell(
    title: String,
    icon: String,
    iconBg: Color,
    iconColor: Color,
    badge: String,
    badgeColor: Color = AppColors.primary,
    content: @Composable () -> Unit
) {
    /** 当前主题色。 */
    val colors = AppTheme.colors

    // Modifier order matters here: clip comes before background, so the card colour is painted
    // inside the rounded shape rather than as a full rectangle.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .shadow(
                elevation = 1.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
    ) {
        // —— 标题行 ——
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingLg,
                    top = 14.dp,
                    end = AppDimensions.spacingLg,
                    bottom = 12.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 32 dp rounded tile holds the icon string. The text is centred both by the
            // Box alignment and by textAlign, so a single emoji like the preview's sits in the
            // middle.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusMd))
                    .background(iconBg),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = icon,
                    fontSize = AppDimensions.fontLg,
                    textAlign = TextAlign.Center
                )
            }
            // weight(1f) gives the title all the width left after the icon tile, badge and arrow
            // are measured, which pushes the badge and arrow to the trailing edge. Long titles are
            // cut to one line with an ellipsis instead of wrapping.
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingSm + 2.dp),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // An empty badge string drops this Text from composition, so no end padding remains
            // before the arrow.
            if (badge.isNotEmpty()) {
                Text(
                    text = badge,
                    modifier = Modifier.padding(end = AppDimensions.spacingXs),
                    color = badgeColor,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // This is a decorative down-chevron glyph with no click handler, so the panel does not
            // toggle its content.
            Text(
                text = "∨",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm
            )
        }

        // —— 分隔线 ——
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg)
                .height(1.dp)
                .background(colors.divider)
        )

        // —— 正文 ——
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, bottom = 14.dp)
        ) {
            // Caller content becomes the children of this Column, so several composables passed in
            // stack vertically under the divider with the shared side and bottom padding.
            content()
        }
    }
}

/**
 * 身份：半圆仪表（180° 弧）。
 *
 * @param pct 综合概率（0..1），超出范围会被 clamp。
 */
@Composable
fun SunsetGauge(pct: Double) {
    /** 当前主题色。 */
    val colors = AppTheme.colors
    /** clamp 到 [0, 1]。 */
    val clamped = pct.coerceIn(0.0, 1.0).toFloat()

    /** 画布宽度（逻辑坐标宽 200）。 */
    val canvasW = 200.dp
    /** 画布高度。 */
    val canvasH = 124.dp

    // The canvas and the text overlay share this Box. The Canvas is composed first and the centred
    // Column after it, so the percentage is drawn on top of the arcs.
    Box(modifier = Modifier.size(canvasW, canvasH), contentAlignment = Alignment.Center) {
        // Both dimensions are in dp and scale is width in pixels over 200, so scale equals the
        // screen density. With centre y 100, radius 76 and stroke 14, the top stroke edge is at
        // 100 − 76 − 7 = 17 and the arc ends reach down to 107. That leaves the rest of the
        // 124-unit height below the arc.
        Canvas(modifier = Modifier.size(canvasW, canvasH)) {
            /** 逻辑坐标（宽 200）到像素的换算因子。 */
            val scale = size.width / 200f
            /** 圆心 x —— 水平中心。 */
            val cx = 100f * scale
            /** 圆心 y。 */
            val cy = 100f * scale
            /** 半径：76 逻辑单位。 */
            val radius = 76f * scale
            /** 描边宽度：14 逻辑单位。 */
            val stroke = 14f * scale

            /** 弧线外接矩形尺寸。 */
            val arc = Size(radius * 2f, radius * 2f)
            /** 左上角坐标 */
            val topLeft = Offset(cx - radius, cy - radius)

            // —— 底色轨道弧 ——
            drawArc(
                color = colors.gaugeTrack,
                startAngle = 180f,
                sweepAngle = 180f,
                useCenter = false,
                topLeft = topLeft,
                size = arc,
                style = Stroke(width = stroke, cap = StrokeCap.Round)
            )

            // —— 渐变进度弧，扫过角度随 clamped 变化 ——
            if (clamped > 0f) {
                /** 从左到右的横向渐变。 */
                val brush = Brush.horizontalGradient(
                    colorStops = arrayOf(
                        0f to AppColors.warning,
                        0.5f to AppColors.primary,
                        1f to AppColors.danger
                    ),
                    startX = cx - radius,
                    endX = cx + radius
                )
                // Start angle 180° is 9 o'clock, and a positive sweep runs clockwise over the top,
                // so 0.693 sweeps 124.74° and ends just past 12 o'clock. The gradient is fixed in
                // x across the full track, so a partial arc only shows colours up to the x it
                // reaches: warning at the far left, primary at the centre, and danger only near a
                // full sweep.
                drawArc(
                    brush = brush,
                    startAngle = 180f,
                    sweepAngle = 180f * clamped,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arc,
                    style = Stroke(width = stroke, cap = StrokeCap.Round)
                )
            }
        }

        // —— 中央文字：百分比（保留 2 位小数）+ 标签 ——
        Column(
            modifier = Modifier.padding(top = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // clamped is a Float multiplied by a Double, so the product is a Double. Rounding
            // ×10000 and then dividing by 100.0 leaves at most two decimals: 0.693 → 6930 → 69.3%,
            // and 0.5 → 5000 → 50.0%.
            Text(
                text = "${Math.round(clamped * 10000.0) / 100.0}%",
                color = colors.textPrimary,
                fontSize = AppDimensions.font2xl,
                fontWeight = FontWeight.Bold
            )
            // The Column's 10 dp top padding shifts this text pair below the Box centre, toward
            // the open side of the semicircle.
            Text(
                text = "综合概率",
                modifier = Modifier.padding(top = 2.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs
            )
        }
    }
}

/**
 * 身份：雷达图（240×200，四象限）。
 * 4 个维度：火烧云（上）/ 落日圆盘（右）/ 剪影（下）/ 延时（左），网格刻度 0.33/0.66/1.0。
 *
 * @param fireCloud 火烧云维度（0..100）
 * @param sunDisc 落日圆盘维度（0..100）
 * @param silhouette 剪影维度（0..100）
 * @param timelapse 延时维度（0..100）
 */
@Composable
fun SceneRadarChart(fireCloud: Int, sunDisc: Int, silhouette: Int, timelapse: Int) {
    /** 当前主题色。 */
    val colors = AppTheme.colors

    /** 画布尺寸：240×200。 */
    val canvasW = 240.dp
    // Height 200 matches the logical y range used below (centre y 100). scale is taken from width
    // only, but both dimensions share one density.
    val canvasH = 200.dp

    // The label Column fills the same Box as the canvas, so labels at its edges fall outside the
    // radar, which spans x 60..180 and y 40..160 in logical units.
    Box(modifier = Modifier.size(canvasW, canvasH), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(canvasW, canvasH)) {
            /** 逻辑坐标（宽 240）到像素的换算因子。 */
            val scale = size.width / 240f
            /** 雷达中心 x */
            val cx = 120f * scale
            /** 雷达中心 y。 */
            val cy = 100f * scale
            /** 外圈半径：60 逻辑单位。 */
            val maxR = 60f * scale

            // —— 四个角度：上(火烧云)/右(落日圆盘)/下(剪影)/左(延时) ——
            /** 角度 0° 即右侧，角度顺序为上→右→下→左。 */
            val angles = floatArrayOf(
                -Math.PI.toFloat() / 2f,  // 上 / 火烧云
                0f,                       // 右 / 落日圆盘
                Math.PI.toFloat() / 2f,   // 下 / 剪影
                Math.PI.toFloat()         // 左 / 延时
            )

            /** 网格刻度比例：0.33/0.66/1.0。 */
            val fs = floatArrayOf(0.33f, 0.66f, 1f)
            // Each grid ring is a diamond, not a circle: joining the four axis points at 0.33,
            // 0.66 and 1.0 of maxR gives half-diagonals of 19.8, 39.6 and 60 logical units.
            for (f in fs.indices) {
                /** 按刻度比例算半径。 */
                val r = maxR * fs[f]
                /** 该刻度的网格轮廓。 */
                val path = Path()
                for (i in 0 until 4) {
                    /** 顶点 x。 */
                    val ax = cos(angles[i]) * r + cx
                    /** 顶点 y（屏幕坐标 y 向下）。 */
                    val ay = sin(angles[i]) * r + cy
                    // The first vertex starts the subpath and the others connect in top, right,
                    // bottom, left order, so close() adds the final left-to-top edge.
                    if (i == 0) path.moveTo(ax, ay) else path.lineTo(ax, ay)
                }
                path.close()
                // 仅描边，绘制网格轮廓。
                drawPath(
                    path = path,
                    color = colors.border,
                    style = Stroke(width = 1f)
                )
            }

            // —— 四角射线（divider 细线从中心射到外圈）——
            for (i in 0 until 4) {
                /** 射线终点 x = 中心 + cos(angles[i]) * maxR。 */
                val ax = cx + cos(angles[i]) * maxR
                // Spokes reuse the same angles and maxR, so each one ends exactly on a vertex of
                // the outer diamond.
                val ay = cy + sin(angles[i]) * maxR
                // Grid and spoke widths are 1 raw pixel, not multiplied by scale, so they stay
                // hairline on dense screens, while the data outline uses 2 × scale.
                drawLine(
                    color = colors.divider,
                    start = Offset(cx, cy),
                    end = Offset(ax, ay),
                    strokeWidth = 1f
                )
            }

            // —— 数据多边形：分数（0..100）映射到 0..maxR 像素 ——
            /** 各维度分数，clamp 到 0..100，顺序与 angles 一致。 */
            val scores = floatArrayOf(
                fireCloud.coerceIn(0, 100).toFloat(),
                sunDisc.coerceIn(0, 100).toFloat(),
                silhouette.coerceIn(0, 100).toFloat(),
                timelapse.coerceIn(0, 100).toFloat()
            )
            /** 数据点 Path：0..100 映射到 0..maxR 像素半径。 */
            val dataPath = Path()
            // Example with the preview values 90/37/40/34: the distances are 54, 22.2, 24 and 20.4
            // units, giving vertices (120, 46), (142.2, 100), (120, 124) and (99.6, 100) in
            // logical coordinates.
            for (i in 0 until 4) {
                /** d = 分数 / 100 * maxR（线性归一化）。 */
                val d = (scores[i] * maxR) / 100f
                /** 数据点 x = 中心 + cos(angles[i]) * d。 */
                val ax = cx + cos(angles[i]) * d
                val ay = cy + sin(angles[i]) * d
                if (i == 0) dataPath.moveTo(ax, ay) else dataPath.lineTo(ax, ay)
            }
            // The translucent fill is drawn before the outline, so the fill does not tint the
            // stroke.
            dataPath.close()

            // 淡填充（primary 20% 透明度）。
            drawPath(
                path = dataPath,
                color = AppColors.primary.copy(alpha = 0.20f)
            )
            // 主色描边，线宽 2 逻辑单位，圆角连接。
            drawPath(
                path = dataPath,
                color = AppColors.primary,
                style = Stroke(width = 2f * scale, join = StrokeJoin.Round)
            )

            // —— 顶点小圆点（白色填充 + primary 描边）——
            for (i in 0 until 4) {
                /** 顶点到中心的像素距离。 */
                val d = (scores[i] * maxR) / 100f
                /** 顶点 x /y（与数据点一致）。 */
                val ax = cx + cos(angles[i]) * d
                val ay = cy + sin(angles[i]) * d
                // A score of 0 puts its dot at the radar centre. Drawing the white fill first and
                // the ring second lets the fill cover the grid lines and spokes under each dot
                // while the primary ring stays on top.
                drawCircle(color = Color.White, radius = 3.5f * scale, center = Offset(ax, ay))
                drawCircle(color = AppColors.primary, radius = 3.5f * scale, center = Offset(ax, ay), style = Stroke(width = 2f * scale))
            }
        }

        // —— 四角标签（顶/右/底/左各 1 个）——文字颜色 textSecondary——
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.CenterHorizontally) {
            // 上：fireCloud
            Text(
                text = "火烧云 $fireCloud",
                modifier = Modifier.padding(bottom = 4.dp),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs
            )
            // 中间一行：左 timelapse，右 sunDisc
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // The middle row puts timelapse at the left and sunDisc at the right.
                // Arrangement.SpaceBetween in the parent places it between the top and bottom
                // labels, near the radar's horizontal axis.
                Text(
                    text = "延时 $timelapse",
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    textAlign = TextAlign.Start
                )
                Text(
                    text = "落日圆盘 $sunDisc",
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    textAlign = TextAlign.End
                )
            }
            // 下：silhouette
            Text(
                text = "剪影 $silhouette",
                modifier = Modifier.padding(top = 4.dp),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs
            )
        }
    }
}

/**
 * 身份：环形圆环（三段式）。
 *
 * @param highPct 高层云占比（0..1）
 * @param midPct 中层云占比（0..1）
 * @param lowPct 低层云占比（0..1）
 * @param totalPct 综合云覆盖率，中心显示为保留 2 位小数的百分比
 */
@Composable
fun CloudDonutChart(highPct: Double, midPct: Double, lowPct: Double, totalPct: Double) {
    /** 本组件使用的主题色：[colors.border] 底环、[AppColors.sky] 高云段、[AppColors.primary] 中云段、[AppColors.skyLight] 低云段、[colors.textPrimary] 中央大字、[colors.textTertiary] 小字。 */
    val colors = AppTheme.colors
    /** 三段的颜色：高云 / 中云 / 低云。 */
    val highColor = AppColors.sky; val midColor = AppColors.primary; val lowColor = AppColors.skyLight

    /** 画布尺寸：160×160。 */
    val canvasSize = 160.dp

    // This follows the gauge's pattern: the canvas is drawn first, then the centred text Column on
    // top inside the 160 dp box.
    Box(modifier = Modifier.size(canvasSize), contentAlignment = Alignment.Center) {
        // Radius 48 with stroke 22 puts the ring between 37 and 59 logical units from the centre,
        // inside the 80-unit half width. This leaves a 74-unit hole for the centre text.
        Canvas(modifier = Modifier.size(canvasSize)) {
            /** 逻辑坐标→像素缩放因子 */
            val scale = size.width / 160f
            /** 中心 x */
            val cx = size.width / 2f
            /** 中心 y */
            val cy = size.height / 2f
            /** 圆半径：48 逻辑单位（描边中心线）。 */
            val radius = 48f * scale
            /** 描边宽度：22 逻辑单位。 */
            val stroke = 22f * scale

            /** 弧线外接矩形左上角。 */
            val topLeft = Offset(cx - radius, cy - radius)
            /** 弧线包裹方块——(r*2, r*2)。 */
            val arc = Size(radius * 2f, radius * 2f)

            // —— 背景底圆（border 色）——
            drawCircle(
                color = colors.border,
                radius = radius,
                center = Offset(cx, cy),
                style = Stroke(width = stroke)
            )

            /** 起始角：-90°（正上方）。 */
            val startAngle = -90f

            // —— 三段弧依次首尾相接，顺时针绘制 ——
            /** 各段占比 clamp 到 0..1，角度 = 占比 × 360°。 */
            val hPct = highPct.coerceIn(0.0, 1.0).toFloat()
            val mPct = midPct.coerceIn(0.0, 1.0).toFloat()
            val lPct = lowPct.coerceIn(0.0, 1.0).toFloat()

            /** 高云段终点角。 */
            val highEnd = startAngle + hPct * 360f
            // highEnd above is computed even when hPct is 0, so a zero high share makes the middle
            // segment start at −90°.
            if (hPct > 0f) {
                /** 高云扇角度 = hPct × 360°。 */
                val sweep = hPct * 360f
                // Butt caps end each segment flat at its exact angle, so neighbouring segments
                // meet edge to edge instead of bulging past their boundaries.
                drawArc(
                    color = highColor,
                    startAngle = startAngle,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arc,
                    style = Stroke(width = stroke, cap = StrokeCap.Butt)
                )
            }
            /** 中云段终点角。 */
            val midEnd = highEnd + mPct * 360f
            if (mPct > 0f) {
                /** 中云扇角度，从高云段终点开始。 */
                val sweep = mPct * 360f
                // Worked example with the preview's 0.22/0.40/0.18: high spans −90° to −10.8°
                // (79.2°), middle spans −10.8° to 133.2° (144°), and low spans 133.2° to 198°
                // (64.8°). The remaining 72° shows the border-coloured base ring.
                drawArc(
                    color = midColor,
                    startAngle = highEnd,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arc,
                    style = Stroke(width = stroke, cap = StrokeCap.Butt)
                )
            }
            // The three fractions are clamped one by one, not normalised together, so their sum
            // decides how much of the circle is covered. A sum above 1 makes the low segment
            // continue past 12 o'clock over the high one.
            if (lPct > 0f) {
                /** 低云扇角度，从中云段终点开始。 */
                val sweep = lPct * 360f
                drawArc(
                    color = lowColor,
                    startAngle = midEnd,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arc,
                    style = Stroke(width = stroke, cap = StrokeCap.Butt)
                )
            }
        }

        // —— 中央文字（大字 fontXl 粗体 + 小字 fontXs）——
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // totalPct is rounded to two decimals as given: 0.78 → 78 → 0.78, displayed as
            // "0.78%".
            Text(
                text = "${Math.round(totalPct * 100.0) / 100.0}%",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontXl,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "云覆盖",
                modifier = Modifier.padding(top = 2.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs
            )
        }
    }
}

@Preview(name = "SunsetGauge/HeroScoreRing/PanelShell", showBackground = true, backgroundColor = 0xFFFAFBFE)
@Composable
private fun PanelShellPreview() {
    // The theme wrapper gives AppTheme.colors its values while the previews render.
    SnapwhenTheme {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // 仪表 + 描边进度环 + 面板
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // 0.693 displays 69.3% and sweeps about 125° of the semicircle.
                SunsetGauge(pct = 0.693)
                Row(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("概率", color = AppColors.textOnPrimary, fontSize = AppDimensions.fontXs)
                        Text("Excellent", color = AppColors.textOnPrimary, fontSize = AppDimensions.font2xl, fontWeight = FontWeight.ExtraBold)
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        // 87 fills 313.2° of the white ring; on the light preview background, the
                        // white arc and the translucent base ring show little contrast.
                        HeroScoreRing(score = 87)
                    }
                }
            }
            // badgeColor is omitted, so the non-empty badge uses the default AppColors.primary.
            PanelShell(title = "场景拼接", icon = "🌅", iconBg = AppColors.primaryLight, iconColor = AppColors.primary, badge = "综合 99%") {
                Text("面板正文", fontSize = AppDimensions.fontSm)
            }
        }
    }
}

@Preview(name = "Radar/Donut", showBackground = true, backgroundColor = 0xFFFAFBFE)
@Composable
private fun ChartsPreview() {
    SnapwhenTheme {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The segment fractions sum to 0.80, leaving 72° of bare base ring. totalPct is passed
            // separately and does not depend on them.
            CloudDonutChart(highPct = 0.22, midPct = 0.40, lowPct = 0.18, totalPct = 0.78)
            // These scores produce the vertex positions traced in SceneRadarChart.
            SceneRadarChart(fireCloud = 90, sunDisc = 37, silhouette = 40, timelapse = 34)
        }
    }
}
