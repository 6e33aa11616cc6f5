package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Holds one fixed HeroThemeConfig per mode, and all three are built together the first time the
 * object is used. Every config follows the same shape. Gradient stops are Color-to-fraction pairs
 * rising from 0.00f to 1.00f. ctaGradient runs accentLight, then accent, then accentDark at 0, 0.55
 * and 1. ctaShadow is accent with alpha 0x80, which is 128/255, about 50%.
 */
object HeroTheme {

    /**
     * Sunset is also the default that of() returns for unknown modes. Its raySpinMs of 46_000 is
     * the fastest ray spin of the three, against 80 s for sunrise and 60 s for moon. Only this
     * theme keeps rayOpacity at the full 1.00f. The bird bobs 5_500, 6_000 and 6_800 ms appear
     * in every theme, each time in a different order.
     */
    val sunset = HeroThemeConfig(
        badgeEmoji      = "🌇",
        badgeText       = "日落预测",
        title           = "追光时刻",
        subtitle        = "追踪霞光流转 · 遇见最美黄昏",
        accent          = Color(0xFFF28C38),
        accentDark      = Color(0xFFD96A10),
        accentLight     = Color(0xFFFFA85C),
        ctaText         = "开始日落预测",
        ctaGradient     = listOf(
            Color(0xFFFFA85C) to 0.00f,
            Color(0xFFF28C38) to 0.55f,
            Color(0xFFD96A10) to 1.00f
        ),
        ctaShadow       = Color(0x80F28C38),
        dateSubText     = "傍晚黄金时刻 · 晚霞预测",
        tipText         = "设置常用地点，下次打开可一键预测",
        tipBg                = Color(0xFFE8F5FC),
        tipBorder            = Color(0xFFDCEBF7),
        tipTextColor         = Color(0xFF3E6E8E),
        gradient        = listOf(
            Color(0xFF111A4E) to 0.00f,
            Color(0xFF2A2470) to 0.16f,
            Color(0xFF5E2A78) to 0.30f,
            Color(0xFFA33574) to 0.44f,
            Color(0xFFE0503F) to 0.57f,
            Color(0xFFF78A3E) to 0.69f,
            Color(0xFFFFB347) to 0.80f,
            Color(0xFFFFD79A) to 0.91f,
            Color(0xFFFFECC6) to 1.00f
        ),
        motion          = HeroMotionConfig(
            raySpinMs       = 46_000,
            rayOpacity      = 1.00f,
            coronaPulseMs   = 3_400,
            cloudDriftMs    = 14_000,
            mistDriftMs     = 11_000,
            birdFlapMs      = 1_100,
            birdBobMs       = listOf(5_500, 6_800, 6_000),
            driftFrom       = -12f,
            driftTo         = 16f,
            birdBobOffset   = 7f,
            birdFlapScaleY  = 0.35f,
            morningStarMs   = 3_200
        ),
        palette         = HeroPaletteConfig(
            sunGradient      = listOf(
                Color(0xFFFFFDE7) to 0.00f,
                Color(0xFFFFE9A8) to 0.28f,
                Color(0xFFFFC861) to 0.55f,
                Color(0xFFFF9D2E) to 0.82f,
                Color(0xFFF07A12) to 1.00f
            ),
            sunShadow        = Color(0xBFFFBE50),
            rayGradient      = listOf(
                Color(0xD9FFE08A) to 0.00f,
                Color(0x00FFE08A) to 1.00f
            ),
            coronaGradient   = listOf(
                Color(0x52FFD682) to 0.00f,
                Color(0x1FFFB45A) to 0.42f,
                Color(0x00FFB45A) to 0.68f
            ),
            atmosphereGradient = listOf(
                Color(0x59FFC864) to 0.00f,
                Color(0x33FFC864) to 0.30f,
                Color(0x00FFC864) to 0.65f
            ),
            horizonGradient  = listOf(
                Color(0x80FFBE5A) to 0.00f,
                Color(0x2EFF9650) to 0.45f,
                Color(0x00FF9650) to 1.00f
            ),
            cloudColors      = listOf(
                Color(0x38FF966E),
                Color(0x2EE85A6E),
                Color(0x24C496FF)
            ),
            mistColors       = listOf(
                Color(0x38FFEBD7),
                Color(0x42FFEBDC),
                Color(0x2EFFF5EB)
            ),
            mountainColors   = listOf(
                Color(0x592D1E50),
                Color(0x8C1E143C),
                Color(0xC7120D26)
            ),
            birdStroke       = Color(0x801C1434)
        )
    )

    /**
     * Here sunGradient has four stops where sunset has five, so stop lists are not a fixed length
     * across themes. cloudColors, mistColors and mountainColors each hold three colors, as in the
     * other two themes. cloudDriftMs, mistDriftMs, birdFlapMs and the drift, bob-offset, flap and
     * morning-star values match sunset exactly. Only raySpinMs, rayOpacity and coronaPulseMs change here.
     */
    val sunrise = HeroThemeConfig(
        badgeEmoji      = "🌅",
        badgeText       = "日出预测",
        title           = "晨光时刻",
        subtitle        = "追踪晨光流转 · 遇见最美日出",
        accent          = Color(0xFFFFB347),
        accentDark      = Color(0xFFFF8C42),
        accentLight     = Color(0xFFFFC97A),
        ctaText         = "开始日出预测",
        ctaGradient     = listOf(
            Color(0xFFFFC97A) to 0.00f,
            Color(0xFFFFB347) to 0.55f,
            Color(0xFFFF8C42) to 1.00f
        ),
        ctaShadow       = Color(0x80FFB347),
        dateSubText     = "清晨蓝调时刻 · 朝霞预测",
        tipText         = "日出前 30 分钟到位，朝霞不等人",
        tipBg                = Color(0xFFFFF4E0),
        tipBorder            = Color(0xFFFBE3C2),
        tipTextColor         = Color(0xFFB85600),
        gradient        = listOf(
            Color(0xFF0C2749) to 0.00f,
            Color(0xFF27407A) to 0.15f,
            Color(0xFF4E5A96) to 0.29f,
            Color(0xFF8E86BE) to 0.43f,
            Color(0xFFD293B4) to 0.55f,
            Color(0xFFEEA2A6) to 0.66f,
            Color(0xFFFBC0A4) to 0.77f,
            Color(0xFFFFD8B6) to 0.88f,
            Color(0xFFFFF1DD) to 1.00f
        ),
        motion          = HeroMotionConfig(
            raySpinMs       = 80_000,
            rayOpacity      = 0.35f,
            coronaPulseMs   = 4_500,
            cloudDriftMs    = 14_000,
            mistDriftMs     = 11_000,
            birdFlapMs      = 1_100,
            birdBobMs       = listOf(6_000, 5_500, 6_800),
            driftFrom       = -12f,
            driftTo         = 16f,
            birdBobOffset   = 7f,
            birdFlapScaleY  = 0.35f,
            morningStarMs   = 3_200
        ),
        palette         = HeroPaletteConfig(
            sunGradient      = listOf(
                Color(0xFFFFFDF4) to 0.00f,
                Color(0xFFFFEBC8) to 0.40f,
                Color(0xFFFFD193) to 0.70f,
                Color(0xFFFFB570) to 1.00f
            ),
            sunShadow        = Color(0xF2FFE2B4),
            rayGradient      = listOf(
                Color(0xD9FFE08A) to 0.00f,
                Color(0x00FFE08A) to 1.00f
            ),
            coronaGradient   = listOf(
                Color(0x80FFECC8) to 0.00f,
                Color(0x33FFCDA0) to 0.45f,
                Color(0x00FFCDA0) to 0.70f
            ),
            atmosphereGradient = listOf(
                Color(0x52FFD7AA) to 0.00f,
                Color(0x2EFFCDA0) to 0.30f,
                Color(0x00FFCDA0) to 0.65f
            ),
            horizonGradient  = listOf(
                Color(0x99FFE0B4) to 0.00f,
                Color(0x38FFC496) to 0.50f,
                Color(0x00FFC496) to 1.00f
            ),
            cloudColors      = listOf(
                Color(0x4DFFFFFF),
                Color(0x66FFE2CD),
                Color(0x38FFFFFF)
            ),
            mistColors       = listOf(
                Color(0x42FFFFFF),
                Color(0x59FFEBDC),
                Color(0x2EFFFFFF)
            ),
            mountainColors   = listOf(
                Color(0x4D323460),
                Color(0x732A2E54),
                Color(0x9E1E2242)
            ),
            birdStroke       = Color(0x6B3C3C60)
        )
    )

    /**
     * gradient has eight stops here, against nine in the other themes, and every stop stays dark
     * blue with no warm colors. The ray and glow fields (rayOpacity 0.50f, atmosphereGradient,
     * horizonGradient) are still filled, tinted blue, because every mode fills the same set of fields.
     * The sun's sunShadow is likewise set to a pale grey-cream here.
     */
    val moon = HeroThemeConfig(
        badgeEmoji      = "🌙",
        badgeText       = "月亮科普",
        title           = "月相剧场",
        subtitle        = "月升月落 · 阴晴圆缺",
        accent          = Color(0xFF5B63C4),
        accentDark      = Color(0xFF4338CA),
        accentLight     = Color(0xFF818CF8),
        ctaText         = "开始赏月预测",
        ctaGradient     = listOf(
            Color(0xFF818CF8) to 0.00f,
            Color(0xFF5B63C4) to 0.55f,
            Color(0xFF4338CA) to 1.00f
        ),
        ctaShadow       = Color(0x805B63C4),
        dateSubText     = "今日月相 · 赏月参考",
        tipText         = "满月拍摄建议：f/8、1/125s、ISO100，三脚架效果更佳",
        tipBg                = Color(0xFFEEF0FF),
        tipBorder            = Color(0xFFDDE1F7),
        tipTextColor         = Color(0xFF4338CA),
        gradient        = listOf(
            Color(0xFF050A18) to 0.00f,
            Color(0xFF0A1128) to 0.08f,
            Color(0xFF0F1A42) to 0.20f,
            Color(0xFF152256) to 0.38f,
            Color(0xFF1D2D6E) to 0.55f,
            Color(0xFF283A8A) to 0.72f,
            Color(0xFF3A4DA8) to 0.88f,
            Color(0xFF4A5FC0) to 1.00f
        ),
        motion          = HeroMotionConfig(
            raySpinMs       = 60_000,
            rayOpacity      = 0.50f,
            coronaPulseMs   = 4_000,
            cloudDriftMs    = 14_000,
            mistDriftMs     = 11_000,
            birdFlapMs      = 1_100,
            birdBobMs       = listOf(6_000, 6_800, 5_500),
            driftFrom       = -12f,
            driftTo         = 16f,
            birdBobOffset   = 7f,
            birdFlapScaleY  = 0.35f,
            morningStarMs   = 3_200
        ),
        palette         = HeroPaletteConfig(
            sunGradient      = listOf(
                Color(0xFFFFFDF0) to 0.00f,
                Color(0xFFF3EEDC) to 0.35f,
                Color(0xFFD9D2BC) to 0.70f,
                Color(0xFFB9B3A0) to 1.00f
            ),
            sunShadow        = Color(0x99E6E1C8),
            rayGradient      = listOf(
                Color(0xB3D6DEFF) to 0.00f,
                Color(0x00D6DEFF) to 1.00f
            ),
            coronaGradient   = listOf(
                Color(0x47BECDFF) to 0.00f,
                Color(0x1F96A5E6) to 0.45f,
                Color(0x0096A5E6) to 0.70f
            ),
            atmosphereGradient = listOf(
                Color(0x47788CDC) to 0.00f,
                Color(0x296E82D2) to 0.30f,
                Color(0x006E82D2) to 0.65f
            ),
            horizonGradient  = listOf(
                Color(0x598296E6) to 0.00f,
                Color(0x296E82C8) to 0.45f,
                Color(0x006E82C8) to 1.00f
            ),
            cloudColors      = listOf(
                Color(0x3896A5DC),
                Color(0x337887C8),
                Color(0x24B4BEF0)
            ),
            mistColors       = listOf(
                Color(0x33DCE6FF),
                Color(0x3DC8D7FF),
                Color(0x29EBF0FF)
            ),
            mountainColors   = listOf(
                Color(0x521E264E),
                Color(0x80161C3E),
                Color(0xAD0E122C)
            ),
            birdStroke       = Color(0x80283264)
        )
    )

    /**
     * Matching is exact and case-sensitive. Any other string, including an empty one or "Sunrise",
     * falls back to sunset. Each call returns the same shared instance for a given mode, not a
     * fresh config.
     */
    fun of(mode: String): HeroThemeConfig = when (mode) {
        "sunrise" -> sunrise
        "moon"    -> moon
        else       -> sunset
    }
}
