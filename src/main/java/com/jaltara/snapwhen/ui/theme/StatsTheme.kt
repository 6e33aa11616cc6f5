/*
 * Holds every color token for the statistics page and poster as fixed values, plus three lookups
 * that pick a main, soft or ink color from a track string. The lookups compare against StatsTrack
 * constants, so SUNSET and any unrecognized or empty track resolve to the sunset family. The soft
 * and ink results are a pair: ink text drawn on the soft background.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 统计页配色体系。
 */
object StatsTheme {
    // 全量色 token 集中托管，改视觉只改此处。
    // 主视觉层（跟轨主题）
    val sunset = Color(0xFFF28C38)
    val sunrise = Color(0xFFFFA94D)
    val all = Color(0xFF8A7FE0)      // 全轨
    // 层分级（跟轨柔/深墨）
    val sunsetSoft = Color(0xFFFFF0E0)
    val sunsetInk = Color(0xFFC25E0A)
    val sunriseSoft = Color(0xFFFFF3DE)
    val sunriseInk = Color(0xFFB2610A)
    // 全轨分级 token
    val accentSoft = Color(0xFFFFF0E0)
    /**
     * accentSoft repeats sunsetSoft's value, so the all track differs from sunset only in ink,
     * which equals headChipInk.
     */
    val accentInk = Color(0xFFB25308)
    // 层1 hero 线性渐变
    val heroFrom = Color(0xFFF5883A)
    val heroTo = Color(0xFFE2670E)
    val heroText = Color(0xFFFFFFFF)
    val heroTextDim = Color(0xF2FFFFFF)         // alpha .95
    val heroChipBg = Color(0x33FFFFFF)          // alpha .2
    val heroMetricBg = Color(0xFFFFFFFF)        // hero 指标格
    val heroMetricLabel = Color(0xFF8C5A2B)     // hero 指标格标签
    val heroMetricValue = Color(0xFF3D2408)     // hero 指标格数值
    // 层1 漏斗预测段
    val funnelPredict = Color(0xFF5B63C4)
    // 层2 头部 / 指标格
    val headBar = Color(0xFFF28C38)
    val headChipBg = Color(0xFFFFF1E2)
    val headChipInk = Color(0xFFB25308)
    val metricBehavior = Color(0xFF5B63C4)
    val metricResult = Color(0xFFE2670E)
    val metricTrack = Color(0xFFEFE6DC)
    val metricMark = Color(0xFFC47E00)
    // 内部面板底
    val innerBg = Color(0xFFF5F7FA)
    // 结构图渐变色
    val barFrom = Color(0xFFFFA94D)
    /**
     * barFrom equals sunrise and barTo equals heroTo and metricResult, yet each is its own token,
     * so recoloring one does not move the others.
     */
    val barTo = Color(0xFFE2670E)
    // 海报
    val posterBg = Color(0xFFF7F9FC)
    val posterFootBg = Color(0xFF1A2540)
    // 海报「实拍平铺」格底色四档
    val activeL0 = Color(0xFFEDF0F6)
    val activeL1 = Color(0xFFFCD9B8)
    val activeL2 = Color(0xFFF5A75C)
    val activeL3 = Color(0xFFD96A10)

    /** 轨主色：sunrise / all 各有主色，其余按 sunset。 */
    fun trackColor(track: String): Color = when (track) {
        // Exact match: "Sunrise" would get the sunset color.
        StatsTrack.SUNRISE -> sunrise
        StatsTrack.ALL -> all
        else -> sunset
    }

    /** 跟轨软底（标签 / 强调块底）。 */
    fun trackSoftColor(track: String): Color = when (track) {
        StatsTrack.SUNRISE -> sunriseSoft
        StatsTrack.ALL -> accentSoft
        else -> sunsetSoft
    }

    /** 跟轨墨色（软底上叠字）。 */
    fun trackInkColor(track: String): Color = when (track) {
        StatsTrack.SUNRISE -> sunriseInk
        StatsTrack.ALL -> accentInk
        else -> sunsetInk
    }
}
