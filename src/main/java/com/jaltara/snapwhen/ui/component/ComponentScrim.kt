package com.jaltara.snapwhen.ui.component

import androidx.compose.ui.graphics.Color

/**
 * 叠加层 / 透明度变体 / 品牌色透明形态。
 * 命名：黑色底用 Dark<%>，白底用 White<%>，品牌 / 语义色 alpha 用 <语义><%>。
 */
object ComponentScrim {

    // ── 黑色 alpha ──
    val darkHalf = Color(0x80000000)           // 0x80 黑 alpha 0.5
    /**
     * Alpha is the top byte over 255, so 0x66 = 102 gives 0.40; the low three bytes are RGB.
     */
    val darkForty = Color(0x66000000)          // 0x66 黑 alpha 0.40
    // ── Ink alpha 系列 ──
    val InkForty  = Color(0x661A2540)          // 0x66 Ink alpha 0.40
    /**
     * 0xD9 = 217, and 217 / 255 ≈ 0.85. The RGB is the same as InkForty, so only the opacity
     * differs.
     */
    val inkEightyFive = Color(0xD91A2540)      // 0xD9 Ink alpha 0.85

    // ── 黑色 alpha 梯度 ──
    val darkThirty  = Color(0x4D000000)        // 0x4D 透明黑 alpha 0.30
    val darkFiftyFive = Color(0x8C000000)      // 0x8C 透明黑 alpha 0.55
    /**
     * 0xF2 = 242, and 242 / 255 ≈ 0.95.
     */
    val darkNinetyFive = Color(0xF2000000)     // 0xF2 透明黑 alpha 0.95

    // ── 白色 alpha 梯度 ──
    val white25 = Color(0x40FFFFFF)            // 0x40 白 alpha 0.25
    val white18 = Color(0x2EFFFFFF)            // 0x2E 白 alpha 0.18
    val white15 = Color(0x26FFFFFF)            // 0x26 白 alpha 0.15
    val White08 = Color(0x14FFFFFF)            // 0x14 白 alpha 0.08
    /**
     * 0x0D = 13, and 13 / 255 ≈ 0.05. The names follow the percentage, not the order of
     * declaration.
     */
    val White05 = Color(0x0DFFFFFF)            // 0x0D 白 alpha 0.05
    val white90 = Color(0xE6FFFFFF)            // 0xE6 白 alpha 0.90
    val white85 = Color(0xD9FFFFFF)            // 0xD9 白 alpha 0.85
    val white80 = Color(0xCCFFFFFF)            // 0xCC 白 alpha 0.80
    val white75 = Color(0xBFFFFFFF)            // 0xBF 白 alpha 0.75
    val white70 = Color(0xB3FFFFFF)            // 0xB3 副白 α 0.7
    val white30 = Color(0x4DFFFFFF)            // 0x4D 白 alpha 0.30
    val white22 = Color(0x38FFFFFF)            // 0x38 白 alpha 0.22
    val white20 = Color(0x33FFFFFF)            // 0x33 白 alpha 0.20
    val white16 = Color(0x29FFFFFF)            // 0x29 白 alpha 0.16

    // ── Ink alpha / 金色 alpha ──
    val InkFifty = Color(0x801A2540)           // 0x80 Ink alpha 0.5
    val white92 = Color(0xEBFFFFFF)            // 0xEB 白色 α 0.92
    /**
     * 0x29 = 41, and 41 / 255 ≈ 0.16. The gold RGB is shared with moonGoldGlow28.
     */
    val moonGoldGlow16 = Color(0x29F0D99A)     // 0x29 金色 alpha 0.16
    val moonGoldGlow28 = Color(0x47F0D99A)     // 0x47 金色 alpha 0.28

    // ── FestivalRed / FestivalGold alpha ──
    val festivalRed25 = Color(0x40C2412D)      // 0x40 FestivalRed α 0.25
    val festivalRed30 = Color(0x4DC2412D)      // 0x4D FestivalRed α 0.3
    val festivalGold30 = Color(0x4DD4A853)     // 0x4D FestivalGold α 0.3

    // ── 暖色 / 徽章色 ──
    /** 暖金面板底色 #FFF4E0 */
    val warmSurface = Color(0xFFFFF4E0)
    /** 暖金描边 #FFD9A8 */
    val warmBorder = Color(0xFFFFD9A8)

    /** 暖色浅字 #FFE4D0 */
    val warmInkLight = Color(0xFFFFE4D0)


    /** 暖色深字 #B85600 */
    val warmInkDeep = Color(0xFFB85600)

    /** 晨光·Hero 字色 #E0701A */
    val sunriseHeroInk = Color(0xFFE0701A)

    /** 晨光·徽章字色 #C96A10 */
    val sunriseBadgeInk = Color(0xFFC96A10)

    /** 晨光·徽章背景 #FFF4E0 */
    val sunriseBadgeBg = Color(0xFFFFF4E0)

    /** 晚霞·徽章字色 #5A6B85 */
    val sunsetBadgeInk = Color(0xFF5A6B85)

    /** 晚霞·徽章背景 #EEF2F8 */
    val sunsetBadgeBg = Color(0xFFEEF2F8)

    /** AI 标签灰色 #888888 */
    val aiBadgeGray = Color(0xFF888888)

    /** 场景 Banner 暖色渐变起点 #FFF0E0 */
    val bannerWarmFrom = Color(0xFFFFF0E0)

    /** 场景 Banner 暖色渐变终点 #FFE4C8 */
    val bannerWarmTo = Color(0xFFFFE4C8)

    // ── 陨石坑 / 浅白 alpha ──
    /** 陨石坑色 alpha 0.28 */
    val crater28 = Color(0x47B8922E)

    /** 陨石坑色 alpha 0.24 */
    val crater24 = Color(0x3DB8922E)

    /** 浅白半透明 alpha 0.32 */
    val white32 = Color(0x52FFFFFF)

    // ── NightSky 背景渐变 ──
    val nightTop    = Color(0xFF0F1538)   // NightSky 顶部深蓝
    val nightMid    = Color(0xFF1E2556)   // NightSky 中间深蓝
    val nightBottom = Color(0xFF2D3578)   // NightSky 底部蓝
    val orbCore     = Color(0xF2FFF6DC)   // 球体核心（暖白 alpha ~0.95）
    val orbMid      = Color(0x8CFFC87C)   // 球体中段（暖黄 alpha ~0.55）
    /**
     * Alpha 0 keeps the orange RGB. Color.Transparent would carry black RGB instead.
     */
    val orbEdge     = Color(0x00FFA858)   // 球体边缘（透明暖橙）
    /**
     * The RGB is the same as horizonDeep, so a gradient between the two changes only alpha, from 0
     * to 0x9E = 158 (≈ 0.62).
     */
    val horizonClear = Color(0x000A0E24)  // 地平线（alpha 0）
    val horizonDeep  = Color(0x9E0A0E24)  // 地平线（alpha 0.62）
    /**
     * Same value as darkFiftyFive, but a separate constant, so changing one leaves the other as it
     * is.
     */
    val Dark55       = Color(0x8C000000)  // 等同 darkFiftyFive
    /**
     * Same value as darkNinetyFive, and likewise separate.
     */
    val dark95       = Color(0xF2000000)  // 等同 darkNinetyFive

    // ── 红色 badge 背景 ──
    val ScoreRedFill = Color(0x26E74C5E)   // 红色 badge fill alpha 0.15
    /**
     * 0x1F = 31, and 31 / 255 ≈ 0.12. The RGB is shared with ScoreRedFill.
     */
    val ScoreRedGlow = Color(0x1FE74C5E)   // 红色 badge glow alpha 0.12

    // ── RadarChart fill ──
    val radarFillSunrise = Color(0x33FF8C42)  // RadarChart Sunrise 填充 alpha 0.20
    val radarFillSunset  = Color(0x33F28C38)  // RadarChart Sunset 填充 alpha 0.20
}
