/*
 * Gives the label for the same ten scene keys StatsSceneColor colors, so legend names and swatches
 * stay paired.
 */
package com.jaltara.snapwhen.ui.theme

/**
 * 归一场景键 → 中文名，与 [StatsSceneColor.of] 配套。
 * 不可识别键返 "其他"。
 */
object StatsSceneName {
    /**
     * A new scene needs a branch here and in StatsSceneColor.of, or it gets one fallback.
     */
    fun of(code: String): String = when (code) {
        "clear_dawn" -> "晴朗晨曦"
        "sea_of_clouds" -> "云海"
        "mist_ray" -> "雾隙光"
        "morning_glow" -> "朝霞"
        "silhouette" -> "剪影"
        "fire_cloud" -> "火烧云"
        "sun_disc" -> "落日圆盘"
        "snow_peak_golden" -> "雪山金顶"
        "steam_fog" -> "蒸汽雾"
        "timelapse" -> "延时摄影"
        else -> "其他"
    }
}
