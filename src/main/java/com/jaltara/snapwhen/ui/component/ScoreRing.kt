/*
 * Draws a circular score gauge: a grey track ring, plus a gradient arc whose length tracks an
 * animated value that climbs from 0 to the score, with the rounded number, and optionally a
 * caption, in the middle. An Animatable holds the displayed value. A LaunchedEffect drives it, and
 * the Canvas arc and the centre text both read it, so both redraw together as it animates. The arc
 * and number colours come from the final score, not the animated value, so they stay fixed during
 * the count-up.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlin.math.roundToInt

/**
 * Cubic ease-out: fast at first, then slowing into the target. For example, at half time (t = 0.5)
 * the value is already 1 − 0.5³ = 0.875 of the way.
 */
private val EaseOutCubic = Easing { t -> 1f - (1f - t).let { it * it * it } }

/** 评分环 */
@Composable
fun ScoreRing(
    score: Int,
    modifier: Modifier = Modifier,
    ringSize: Dp = 200.dp,
    strokeWidth: Dp = 12.dp,
    animated: Boolean = true,
    animationDuration: Int = 1500,
    showLabel: Boolean = true,
) {
    val colors = AppTheme.colors
    val isDark = AppTheme.isDark
    // Remembered so the displayed value survives recomposition; only the effect below changes it.
    val animatedScore = remember { Animatable(0f) }
    // Restarts whenever the score, the animated flag or the duration changes, cancelling any run
    // still in progress.
    LaunchedEffect(score, animated, animationDuration) {
        if (animated) {
            // Resetting to 0 makes every new score replay the full count-up rather than tweening
            // from the previous value.
            animatedScore.snapTo(0f)
            animatedScore.animateTo(
                score.toFloat(),
                tween(animationDuration, easing = EaseOutCubic),
            )
        } else {
            animatedScore.snapTo(score.toFloat())
        }
    }
    val scoreColor = ScoreLevel.color(score, isDark)
    // 与 scoreColor 同色系的更深色，构成 135° 渐变
    val scoreDark = adjustRgbBrightness(scoreColor, -25f)
    Box(modifier = modifier.size(ringSize), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(ringSize)) {
            val sw = strokeWidth.toPx()
            // Subtracting the stroke width keeps the whole stroke inside the canvas: 200dp ring
            // and 12dp stroke give a 94dp radius.
            val radius = (this.size.minDimension - sw) / 2f
            val center = Offset(this.size.width / 2f, this.size.height / 2f)
            drawCircle(
                color = colors.gaugeTrack,
                radius = radius,
                center = center,
                style = Stroke(width = sw),
            )
            // Maps 0–100 onto degrees; score 87 gives a sweep of 313.2°.
            val sweep = (animatedScore.value * 360f / 100f)
            // Skipped at zero so a round cap does not leave a dot at the top for a zero score.
            if (sweep > 0f) {
                // 135° 线性渐变
                val brush = linearGradientBrush(
                    angleDeg = 135f,
                    stops = listOf(scoreColor to 0f, scoreDark to 1f),
                    size = this.size,
                )
                // Starts at −90°, which is 12 o'clock in Canvas angles, and grows clockwise.
                drawArc(
                    brush = brush,
                    startAngle = -90f,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = Offset(center.x - radius, center.y - radius),
                    size = Size(radius * 2, radius * 2),
                    style = Stroke(width = sw, cap = StrokeCap.Round),
                )
            }
        }
        // 中心文字：数字居中；显示标签时整体下移
        Column(
            modifier = Modifier.offset(y = if (showLabel) (ringSize * 0.06f + 2.dp) else 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Shows the animated value rounded, so the number counts up in step with the arc; a
            // 200dp ring gives 64sp text.
            Text(
                text = animatedScore.value.roundToInt().toString(),
                color = scoreColor,
                fontSize = (ringSize.value * 0.32f).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            if (showLabel) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "综合评分",
                    color = colors.textTertiary,
                    fontSize = (ringSize.value * 0.12f).sp,
                )
            }
        }
    }
}

/** 调整颜色的 RGB 亮度 */
private fun adjustRgbBrightness(color: Color, delta: Float): Color {
    // Works on 0–255 channel scale and clamps, so −25 turns a 0.1 channel (25.5) into 0.5/255, and
    // anything darker stops at 0.
    val r = (color.red * 255 + delta).coerceIn(0f, 255f)
    val g = (color.green * 255 + delta).coerceIn(0f, 255f)
    val b = (color.blue * 255 + delta).coerceIn(0f, 255f)
    return Color(r / 255f, g / 255f, b / 255f, alpha = color.alpha)
}

/**
 * Renders a score of 87 inside the app theme, so AppTheme colours resolve.
 */
@Preview(showBackground = true)
@Composable
private fun ScoreRingPreview() {
    SnapwhenTheme {
        ScoreRing(score = 87)
    }
}
