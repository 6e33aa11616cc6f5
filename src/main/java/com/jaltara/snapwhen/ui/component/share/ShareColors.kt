/*
 * Defines a read-only palette object of Compose Color constants for surfaces, text, status, sunset
 * and sunrise headers, low-score variants, badges, branding, cloud levels, scenes and stats
 * panels. Each value is a 0xAARRGGBB literal, so the top byte is alpha and 0xFF means fully
 * opaque. Several names hold identical values, but each is its own val, so editing one leaves the
 * others unchanged.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.graphics.Color

object ShareColors {
    val cardBg = Color(0xFFFFFFFF)
    val pageBg = Color(0xFFFAFBFE)

    val innerTrack = Color(0xFFF0F3F9)
    val Divider = Color(0xFFF0F3F8)
    val DividerSoft = Color(0xFFEDF0F7)

    val textPrimary = Color(0xFF1A2540)
    val textSecondary = Color(0xFF5E6B85)
    val textTertiary = Color(0xFF6B7280)

    val success = Color(0xFF1E8E54)

    val Warning = Color(0xFFC47E00)
    /**
     * This is the same orange as sunsetHeadFrom, cloudMid and SceneFireCloud, so change all of
     * them together if the shared orange should move everywhere.
     */
    val MidOrange = Color(0xFFF28C38)
    val danger = Color(0xFFE74C5E)

    /**
     * sunsetHeadTo, sunsetRingCore and sunsetInk share one value but are separate names, so each
     * can be changed alone.
     */
    val sunsetHeadFrom = Color(0xFFF28C38)
    val sunsetHeadTo = Color(0xFFD96A10)
    val sunsetRingCore = Color(0xFFD96A10)
    val sunsetInk = Color(0xFFD96A10)
    /**
     * White at alpha 0x2E (46/255, about 18%), and below it 0x66 (102/255, 40%), so these tint
     * whatever lies underneath instead of hiding it.
     */
    val sunsetTagBg = Color(0x2EFFFFFF)
    val sunsetTagBorder = Color(0x66FFFFFF)
    /**
     * tipsFrom and recommendBg share one value, and sunriseRecommendBg and wakeUpFrom also match
     * each other.
     */
    val tipsFrom = Color(0xFFFFF5EC)
    val tipsTo = Color(0xFFFFE9D2)
    val recommendBg = Color(0xFFFFF5EC)

    val sunriseHeadFrom = Color(0xFF1B2A4A)
    val sunriseHeadMid = Color(0xFF4A5A8C)
    val sunriseHeadWarm = Color(0xFFC9834E)
    /**
     * sunriseHeadTo and sunriseAccent are the same amber but separate vals.
     */
    val sunriseHeadTo = Color(0xFFFFB347)
    val sunriseAccent = Color(0xFFFFB347)
    val sunriseAccentDark = Color(0xFFE07A1F)
    val sunriseChipText = Color(0xFFC96A10)
    val sunriseRecommendBg = Color(0xFFFFF7EC)
    val wakeUpFrom = Color(0xFFFFF7EC)
    val wakeUpTo = Color(0xFFFFE9CB)

    val mistColor = Color(0xFF5C8FAF)
    val mistLight = Color(0xFFA8D8E8)
    val mistBg = Color(0xFFEAF4F8)

    val lowScoreHeadFrom = Color(0xFF4A5568)
    val lowScoreHeadMid = Color(0xFF2D3748)
    val lowScoreHeadTo = Color(0xFF1A2540)
    val sunriseLowHeadFrom = Color(0xFF1B2A4A)
    val sunriseLowHeadMid = Color(0xFF2E3B5C)
    val sunriseLowHeadTo = Color(0xFF3E4A6B)
    /**
     * This has the same value as danger and lowScoreRingBorder.
     */
    val lowScoreVerdictFrom = Color(0xFFE74C5E)
    val lowScoreVerdictTo = Color(0xFFC0392B)
    val sunriseLowVerdictFrom = Color(0xFF4A5A8C)
    val lowScoreRingFill = Color(0xFFFFCB1F)
    val lowScoreRingBorder = Color(0xFFE74C5E)
    val sunriseLowRingFill = Color(0xFFE3C56B)
    val sunriseLowRingBorder = Color(0xFFB08A2E)

    /**
     * TomorrowFrom/To and riskPanelFrom/To are identical pairs kept as separate vals.
     */
    val TomorrowFrom = Color(0xFFEFF6FB)
    val TomorrowTo = Color(0xFFE3F0FA)
    val riskPanelFrom = Color(0xFFEFF6FB)
    val riskPanelTo = Color(0xFFE3F0FA)

    val constraintHeadBg = Color(0xFFFDECEE)
    val factorIconBg = Color(0xFFFEE2E2)

    /**
     * These use the same RGB as success, Warning, MidOrange and danger at alpha 0x1E (30/255,
     * about 12%). Change both together so a badge tint keeps matching its base color.
     */
    val BadgeSuccessBg = Color(0x1E1E8E54)
    val BadgeWarningBg = Color(0x1EC47E00)
    val BadgeMidBg = Color(0x1EF28C38)
    val BadgeDangerBg = Color(0x1EE74C5E)

    val brandBg = Color(0xFF1A2540)
    val brandText = Color(0xFFFFFFFF)
    /**
     * White at alpha 0xB3 (179/255, about 70%), while BrandCaptionDim below uses 0xA6 (166/255,
     * about 65%) and is slightly fainter.
     */
    val brandCaption = Color(0xB3FFFFFF)
    val BrandCaptionDim = Color(0xA6FFFFFF)
    val brandIconBg = Color(0xFFFFFFFF)

    val cloudHigh = Color(0xFF4DA8DA)
    val cloudMid = Color(0xFFF28C38)
    val cloudLow = Color(0xFFB8E0F7)
    val cloudTrack = Color(0xFFE8EDF5)

    val SceneFireCloud = Color(0xFFF28C38)
    val SceneSunDisc = Color(0xFFC47E00)
    val SceneSilhouette = Color(0xFFA78BFA)
    val SceneTimelapse = Color(0xFF4DA8DA)
    val SceneEmojiBgFire = Color(0xFFFFF0E0)
    val SceneEmojiBgDisc = Color(0xFFFFF8E1)
    val SceneEmojiBgSilhouette = Color(0xFFF3F0FE)
    val SceneEmojiBgTimelapse = Color(0xFFE8F5FC)
    val SceneEmojiBgGlow = Color(0xFFFFF4E0)
    val SceneEmojiBgMist = Color(0xFFEAF4F8)

    /**
     * FallbackColorSunset equals danger.
     */
    val FallbackColorSunset = Color(0xFFE74C5E)
    val FallbackColorSunrise = Color(0xFFF0B840)

    val statsPosterBg = Color(0xFFF7F9FC)
    /**
     * This is the same navy as brandBg, textPrimary and lowScoreHeadTo.
     */
    val StatsFootBg  = Color(0xFF1A2540)
    val statsInnerBg = Color(0xFFF5F7FA)
    val clarityRowBg = Color(0xFFF5F8FC)
    val riskItemBg = Color(0xFFE8F5FC)
    val riskItemWarnBg = Color(0xFFFFF5E6)
}
