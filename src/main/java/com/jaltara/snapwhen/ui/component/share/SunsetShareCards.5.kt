package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun HeaderTag(text: String) {
    val bg = Color.White
    Text(
        text = text, color = ShareColors.sunsetInk, fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .background(bg, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

@Composable
private fun SubMetricRing(value: Double, label: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        ShareRing(
            progress = value, size = 54.dp, color = color,
            trackColor = ShareColors.cloudTrack, strokeWidth = 4.dp
        ) {
            // Example: 54.6 shows as "55%". roundToInt throws on NaN.
            Text("${value.roundToInt()}%", color = color, fontSize = 13.sp,
                fontWeight = FontWeight.Bold)
        }
        Text(label, color = ShareColors.textSecondary, fontSize = 9.sp,
            modifier = Modifier.padding(top = 4.dp))
    }
}

// ── 辅助函数：PM2.5/湿度 颜色与等级 ──

internal fun pm25Color(value: Double) = when {
    // Bounds are inclusive, so 35.0 is still the first tier. NaN fails every comparison and lands
    // in the last tier.
    value <= 35.0 -> 0xFF1E8E54
    value <= 75.0 -> 0xFFC47E00
    else -> 0xFFE74C5E
}

/**
 * Uses the same thresholds as pm25Color; change both together.
 */
internal fun pm25Level(value: Double) = when {
    value <= 35.0 -> "优"
    value <= 75.0 -> "良"
    else -> "差"
}

internal fun humidityColor(value: Double) = when {
    value <= 60.0 -> 0xFF1E8E54
    value <= 80.0 -> 0xFFC47E00
    else -> 0xFFE74C5E
}

internal fun humidityLevel(value: Double) = when {
    value <= 60.0 -> "优"
    value <= 80.0 -> "良"
    else -> "差"
}

/** AOD 色阶：≤0.3 优 / ≤0.6 良 / 其他差 */
internal fun aodColor(value: Double) = when {
    value <= 0.3 -> 0xFF1E8E54
    value <= 0.6 -> 0xFFC47E00
    else -> 0xFFE74C5E
}

internal fun aodLevel(value: Double) = when {
    value <= 0.3 -> "优"
    value <= 0.6 -> "良"
    else -> "差"
}

/** 根据主色生成浅色背景（保留 RGB，透明度 0x20）。 */
internal fun badgeBgOf(argb: Long): Color {
    // Keeps the colour's RGB and drops its alpha; the caller's colour must be ARGB in the low 32
    // bits. Example: 0xFF1E8E54 gives 0x201E8E54.
    val r = ((argb shr 16) and 0xFF).toInt()
    val g = ((argb shr 8) and 0xFF).toInt()
    val b = (argb and 0xFF).toInt()
    // Alpha 0x20 is about 12.5% opacity. The packed value stays a positive Int, so toLong adds no
    // sign bits.
    return Color(
        ((0x20 shl 24) or (r shl 16) or (g shl 8) or b).toLong()
    )
}
