package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Date

private fun Modifier.dashedTopBorder(color: Color, show: Boolean): Modifier =
    this.drawBehind {
        // With show false nothing is drawn, but the modifier stays in the chain.
        if (!show) return@drawBehind
        val strokeWidth = 1.dp.toPx()
        // Half the stroke width keeps the line inside the top edge; a stroke centred on y = 0
        // would lose half its thickness outside the bounds. At density 3 the stroke is 3px and y
        // is 1.5px.
        val y = strokeWidth / 2
        val dashWidth = 4.dp.toPx()
        val gapWidth = 4.dp.toPx()
        // Dashes and gaps of 4dp each with phase 0, so the pattern always starts with a dash at x
        // = 0.
        val pathEffect = androidx.compose.ui.graphics.PathEffect.dashPathEffect(floatArrayOf(dashWidth, gapWidth), 0f)
        drawLine(
            color = color,
            start = androidx.compose.ui.geometry.Offset(0f, y),
            end = androidx.compose.ui.geometry.Offset(size.width, y),
            strokeWidth = strokeWidth,
            pathEffect = pathEffect,
        )
    }

// ── Color helper ─────────────────────────────────────────────────────────

private fun hexToColor(hex: String): Color =
    Color(android.graphics.Color.parseColor(hex))

// ── Preview ───────────────────────────────────────────────────────────────

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun SunriseLowScoreViewPreview() {
    // The theme wrapper lets theme colours and typography resolve in the preview.
    SnapwhenTheme {
        SunriseLowScoreView(
            result = SunriseEvaluateResult(
                score = 67, level = "marginal",
                claudeDecision = "shoot", claudeHeadline = "日出概率一般，建议去观测",
                claudeSubline = "600px 可见有机会",
                constraintFactors = listOf(
                    ConstraintFactor("🌑", "云层遮挡 75%", "仍有约 30–60s 红暖光可尝试", "high"),
                    ConstraintFactor("💨", "AQI 高 161", "雾霾略削弱色彩", "mid"),
                    ConstraintFactor("🌡️", "露点差 3.3°/1.2°", "近地雾气偏浓，压低仰角策略", "low"),
                ),
                capturePlan = CapturePlanInfo("85%", "约 3.5 秒", "600/800 ≈ 1.25"),
                suggestedEV = 0.7,
                evSource = "manual",
                ev0ExposureSeconds = 3.5,
            ),
            headline = "日出概率一般，建议去观测",
            subline = "600px 可见有机会",
            probabilityLabel = "概率一般",
            probabilityEmoji = "🟡",
            date = Date(),
            coverageNoticeTitle = "📷 包围曝光提示",
            onClick = {}, onAction1 = {}, onAction2 = {},
            onAction3 = {}, onAction4 = {}, onAction5 = {}, onAction6 = {},
        )
    }
}
