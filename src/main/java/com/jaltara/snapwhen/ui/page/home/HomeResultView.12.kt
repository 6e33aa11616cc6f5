package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.model.Wind
import com.jaltara.snapwhen.domain.util.getConfidenceLevelText
import com.jaltara.snapwhen.domain.util.getRiskLevelText
import com.jaltara.snapwhen.domain.util.getWindDesc
import com.jaltara.snapwhen.domain.util.getWindScale
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

// ── Risk tags（折叠内）─────────────────────────────────────────────────

private fun riskItems(r: SunsetEvaluateResult?, isDark: Boolean): List<SunsetRiskItem> {
    val rows = mutableListOf<SunsetRiskItem>()
    // A null result yields an empty list.
    if (r == null) return rows

    // 预测可信度
    val confidence = r?.uncertainty?.confidenceLevel ?: ""
    val risk       = r?.uncertainty?.riskLevel ?: ""
    // The row appears if either level is present. The head still shows confidence text when only
    // risk is set.
    if (confidence.isNotEmpty() || risk.isNotEmpty()) {
        val rec = r?.uncertainty?.recommendation ?: ""
        val head = buildString {
            append("预测可信度「")
            append(getConfidenceLevelText(confidence, isDark))
            append("」")
            if (risk.isNotEmpty()) append("· 风险${getRiskLevelText(risk)}")
        }
        val body = head + (if (rec.isNotEmpty()) " —— $rec" else "")
        rows += SunsetRiskItem(
            icon = "🔍",
            text = body,
            dotTag = risk == "HIGH" || risk == "EXTREME",
        )
    }

    // 关键风力
    r?.wind?.let { wi: Wind ->
        val s = getWindScale(wi)
        val dirDesc = wi.windDirectionDesc
        val impact = wi.windowImpactDesc ?: ""
        var boatTail = "（${getWindDesc(wi.windSpeed)}，${s} 级"
        // The parenthesis always closes, and the direction goes inside it only when non-empty.
        if (dirDesc.isNotEmpty()) boatTail += "，$dirDesc）" else boatTail += "）"
        val body = buildString {
            append("窗口期风力 ${"%.1f".format(Locale.US, wi.windSpeed)} m/s")
            append(boatTail)
            if (impact.isNotEmpty()) append(" —— $impact")
        }
        rows += SunsetRiskItem(
            icon = "🌬",
            text = body,
            dotTag = s >= 5,
        )
    }

    // 雷暴 / 对流
    r?.convectiveStability?.let { cs ->
        if (cs.level != "stable") {
            // Any level other than "stable" adds a row, with fallback text when the server strings
            // are empty.
            val block = cs.levelName.ifEmpty { "大气活跃" }
            val face = cs.description.ifEmpty { "云层演变较快，出发前建议复查雷达图" }
            rows += SunsetRiskItem(
                icon = "⛈",
                text = "$block：$face",
                dotTag = cs.level == "active" ||
                    cs.level == "very_active",
            )
        }
    }

    // 低云
    val low = r.cloudAnalysis.low
    // Low cloud above 40% adds a row, and above 60% it is dotted. Math.round shows 45.6 as 46.
    if (low > 40) {
        rows += SunsetRiskItem(
            icon = "☁️",
            text = "低云 ${Math.round(low)}% —— 西向地平线可能被遮挡，圆盘露出时间会推迟",
            dotTag = low > 60,
        )
    }

    return rows
}

// ── Shared helpers ────────────────────────────────────────────────────

// Whole numbers print without a decimal part; NaN and infinities print as Double does.
private fun scoreText(value: Double): String {
    if (value.isNaN()) return "NaN"
    if (value.isInfinite()) return if (value > 0.0) "Infinity" else "-Infinity"
    // Below 1E15 every whole Double converts to Long exactly, so 3.0 prints "3" while 3.5 prints
    // "3.5".
    return if (value == floor(value) && abs(value) < 1E15) value.toLong().toString() else value.toString()
}

private fun hexToColor(hex: String): Color {
    val s = hex.trim()
    // Input without a leading '#' becomes transparent instead of throwing.
    if (!s.startsWith("#")) return Color.Transparent
    val core = s.substring(1)
    return when (core.length) {
        // Six digits get an FF alpha prefix so "#RRGGBB" is opaque. Eight digits are read as
        // AARRGGBB. Non-hex digits make toLong throw.
        6 -> Color("FF$core".toLong(16))
        8 -> Color(core.toLong(16))
        else -> Color.Transparent
    }
}

// ── Previews ──────────────────────────────────────────────────────────

@Preview(showBackground = true, backgroundColor = 0xFFF5F5F7, widthDp = 400)
@Composable
private fun HomeResultViewPreview() {
    SnapwhenTheme {
        HomeResultView(null, "", "", "", "", Date(), "", "", {}, {}, {}, {}, {})
    }
}
