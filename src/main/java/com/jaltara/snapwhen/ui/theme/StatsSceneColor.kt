/*
 * Maps a normalized scene key to a fixed display color by exact string match; any other key,
 * including an empty string, gets the fallback color.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 统计页场景分布染色：归一场景键 → 颜色，不可识别键返中性色。
 */
object StatsSceneColor {
    /**
     * Matching is case-sensitive, so "Fire_Cloud" falls to the else branch; fire_cloud shares its
     * value with StatsTheme.sunset.
     */
    fun of(code: String): Color = when (code) {
        "snow_peak_golden" -> Color(0xFFC79A2E)        // 雪山金顶
        "clear_dawn" -> Color(0xFFE8B64C)              // 晴朗晨曦
        "morning_glow" -> Color(0xFFE8738F)            // 朝霞
        "sea_of_clouds" -> Color(0xFF38A3D8)           // 云海
        "mist_ray" -> Color(0xFF8B7FE0)                // 雾隙光
        "silhouette" -> Color(0xFF5B63C4)              // 剪影
        "fire_cloud" -> Color(0xFFF28C38)              // 火烧云
        "sun_disc" -> Color(0xFFE8A33D)                // 落日圆盘
        "steam_fog" -> Color(0xFF4FA8A0)               // 蒸汽雾
        "timelapse" -> Color(0xFF4DA8DA)               // 延时摄影
        else -> Color(0xFFB7BFCC)
    }
}
