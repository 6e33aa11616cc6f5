package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.graphics.Color

/**
 * Each value is ARGB: the top byte is alpha, so 0xFF is opaque and lower values let what is
 * beneath show through.
 */
object ShareColors {
    val CardBg = Color(0xFFFFFFFF)
    val PageBg = Color(0xFFFAFBFE)

    val InnerTrack = Color(0xFFF0F3F9)
    val Divider = Color(0xFFF0F3F8)
    val DividerSoft = Color(0xFFEDF0F7)

    val TextPrimary = Color(0xFF1A2540)
    val TextSecondary = Color(0xFF5E6B85)
    val TextTertiary = Color(0xFF6B7280)

    val Success = Color(0xFF1E8E54)

    val Warning = Color(0xFFC47E00)
    val MidOrange = Color(0xFFF28C38)
    val Danger = Color(0xFFE74C5E)

    /**
     * SunsetHeadTo, SunsetRingCore and SunsetInk share one value but are separate names, so each
     * can be changed alone.
     */
    val SunsetHeadFrom = Color(0xFFF28C38)
    val SunsetHeadTo = Color(0xFFD96A10)
    val SunsetRingCore = Color(0xFFD96A10)
    val SunsetInk = Color(0xFFD96A10)
    val TipsFrom = Color(0xFFFFF5EC)
    val TipsTo = Color(0xFFFFE9D2)
    val RecommendBg = Color(0xFFFFF5EC)

    val SunriseHeadFrom = Color(0xFF1B2A4A)
    val SunriseHeadMid = Color(0xFF4A5A8C)
    val SunriseHeadWarm = Color(0xFFC9834E)
    val SunriseHeadTo = Color(0xFFFFB347)
    val SunriseAccent = Color(0xFFFFB347)
    val SunriseAccentDark = Color(0xFFE07A1F)
    val SunriseChipText = Color(0xFFC96A10)
    val SunriseRecommendBg = Color(0xFFFFF7EC)
    val WakeUpFrom = Color(0xFFFFF7EC)
    val WakeUpTo = Color(0xFFFFE9CB)

    val MistColor = Color(0xFF5C8FAF)
    val MistLight = Color(0xFFA8D8E8)
    val MistBg = Color(0xFFEAF4F8)

    val LowScoreHeadFrom = Color(0xFF4A5568)
    val LowScoreHeadMid = Color(0xFF2D3748)
    val LowScoreHeadTo = Color(0xFF1A2540)
    val SunriseLowHeadFrom = Color(0xFF1B2A4A)
    val SunriseLowHeadMid = Color(0xFF2E3B5C)
    val SunriseLowHeadTo = Color(0xFF3E4A6B)
    val LowScoreVerdictFrom = Color(0xFFE74C5E)
    val LowScoreVerdictTo = Color(0xFFC0392B)
    val SunriseLowVerdictFrom = Color(0xFF4A5A8C)
    val LowScoreRingFill = Color(0xFFFFCB1F)
    val LowScoreRingBorder = Color(0xFFE74C5E)
    val SunriseLowRingFill = Color(0xFFE3C56B)
    val SunriseLowRingBorder = Color(0xFFB08A2E)

    /**
     * The Tomorrow and RiskPanel gradients hold identical stops, but editing one pair leaves the
     * other unchanged.
     */
    val TomorrowFrom = Color(0xFFEFF6FB)
    val TomorrowTo = Color(0xFFE3F0FA)
    val RiskPanelFrom = Color(0xFFEFF6FB)
    val RiskPanelTo = Color(0xFFE3F0FA)

    val ConstraintHeadBg = Color(0xFFFDECEE)
    val FactorIconBg = Color(0xFFFEE2E2)

    /**
     * These use the same RGB as Success, Warning, MidOrange and Danger at alpha 0x1E (30/255,
     * about 12%). Change both together so a badge tint keeps matching its base color.
     */
    val BadgeSuccessBg = Color(0x1E1E8E54)
    val BadgeWarningBg = Color(0x1EC47E00)
    val BadgeMidBg = Color(0x1EF28C38)
    val BadgeDangerBg = Color(0x1EE74C5E)

    val BrandBg = Color(0xFF1A2540)
    val BrandText = Color(0xFFFFFFFF)
    /**
     * This is white at alpha 0xB3 (about 70%), and the next is 0xA6 (about 65%). The visible shade
     * depends on the background drawn under it.
     */
    val BrandCaption = Color(0xB3FFFFFF)
    val BrandCaptionDim = Color(0xA6FFFFFF)
    val BrandIconBg = Color(0xFFFFFFFF)

    val CloudHigh = Color(0xFF4DA8DA)
    val CloudMid = Color(0xFFF28C38)
    val CloudLow = Color(0xFFB8E0F7)
    val CloudTrack = Color(0xFFE8EDF5)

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

    val FallbackColorSunset = Color(0xFFE74C5E)
    val FallbackColorSunrise = Color(0xFFF0B840)

    val StatsPosterBg = Color(0xFFF7F9FC)
    val StatsFootBg  = Color(0xFF1A2540)
    val StatsInnerBg = Color(0xFFF5F7FA)
    val ClarityRowBg = Color(0xFFF5F8FC)
    val RiskItemBg = Color(0xFFE8F5FC)
    val RiskItemWarnBg = Color(0xFFFFF5E6)
}
