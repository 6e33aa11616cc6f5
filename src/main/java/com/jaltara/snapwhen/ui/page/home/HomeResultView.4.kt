package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.probabilityGradient
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import kotlin.math.min
import kotlin.math.roundToInt

// ── 概率格 ──────────────────────────────────

@Composable
private fun ProbabilityCell(overall: Int, modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    // overall is a percentage (0..100); the helpers take a fraction, and dividing by the Double
    // 100.0 keeps it fractional, e.g. 85 → 0.85.
    val probColor = hexToColor(probabilityLevelColor(overall / 100.0))
    val cellShape = RoundedCornerShape(AppDimensions.radiusMd)
    val gradientStops = probabilityGradient(overall / 100.0).map { (hex, stop) ->
        hexToColor(hex) to stop.toFloat()
    }
    // Clip first so the content stays inside the rounded corners.
    Row(
        modifier = modifier
            .clip(cellShape)
            .angledGradientBackground(angle = 90f, colorStops = gradientStops, cornerShape = cellShape)
            .padding(
                start = AppDimensions.spacingMd,
                end = AppDimensions.spacingMd,
                top = AppDimensions.spacingSm,
                bottom = AppDimensions.spacingSm
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "🌇",
            fontSize = AppDimensions.iconMd.value.sp
        )
        // weight(1f) lets the label take the spare width, pushing the percentage and pill to the
        // end.
        Text(
            text = "晚霞概率",
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs)
        )
        Text(
            text = "$overall%",
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
            color = probColor
        )
        // Padding before the background spaces the pill from the percentage; the padding after it
        // sets the pill's inner inset.
        Text(
            text = probabilityLevelText(overall / 100.0),
            fontSize = AppDimensions.fontXs,
            color = Color.White,
            modifier = Modifier
                .padding(start = AppDimensions.spacingXs)
                .background(probColor, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(start = 6.dp, end = 6.dp, top = 2.dp, bottom = 2.dp)
        )
    }
}

// ── 成功率格 ──────────────────────────────────

@Composable
private fun SuccessCell(evaluateResult: SunsetEvaluateResult?, modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    val isDark = AppTheme.isDark
    // A null result or missing success rate shows 0%; values above 100 are capped before rounding,
    // e.g. 130.2 → 100 and 99.6 → 100.
    val rate = min(
        evaluateResult?.shootingSuccess?.successRate ?: 0.0,
        100.0
    ).roundToInt()
    // The first padding sits outside the tinted background, leaving a gap from the cell beside it;
    // the second insets the content inside it.
    Row(
        modifier = modifier
            .padding(start = AppDimensions.spacingSm)
            .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(
                start = AppDimensions.spacingMd,
                end = AppDimensions.spacingMd,
                top = AppDimensions.spacingSm,
                bottom = AppDimensions.spacingSm
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "🎯",
            fontSize = AppDimensions.iconMd.value.sp
        )
        Text(
            text = "拍摄成功率",
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs)
        )
        Text(
            text = "$rate%",
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
            color = ScoreLevel.color(rate, isDark)
        )
    }
}
