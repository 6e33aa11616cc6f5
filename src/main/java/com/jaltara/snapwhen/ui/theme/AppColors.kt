/*
 * Keeps the app's palette as plain constants for colours that do not change between light and dark
 * mode, and as functions of `dark` that pick one of two values. snapwhenColors calls each function
 * with the same flag to fill one SnapwhenColors, which is what AppTheme.colors hands out. A few
 * capitalised vals call those functions with `dark = false` while the object initialises, so they
 * always hold the light value.
 */
package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * SnapWhen 完整配色系统。
 *
 * - 基础色板 + 语义色，通过 [snapwhenColors] 按 `isDark` 解析为当前值。
 * - `dark` 参数无默认值，强制调用方显式传入。
 */
object AppColors {

    // ══════════════════════ 基础色板 ══════════════════════
    val primary: Color = Color(0xFFF28C38)
    /**
     * Brand is another name for primary and holds the same colour, #F28C38.
     */
    val Brand: Color = primary
    /**
     * BtnCodeBrush uses primaryLight as its start stop and blends left to right into primary.
     */
    val primaryLight: Color = Color(0xFFFFAD6B)
    /** 浅色模式：#FFF0E0；深色模式：#3D2818 */
    fun primaryLighter(dark: Boolean): Color =
        if (dark) Color(0xFF3D2818) else Color(0xFFFFF0E0)
    /**
     * primaryDark holds the same value as AiBannerEnd, #D96A10, but the two are separate
     * constants.
     */
    val primaryDark: Color = Color(0xFFD96A10)
    /** 获取验证码按钮的渐变底。 */
    val BtnCodeBrush: Brush = Brush.horizontalGradient(listOf(primaryLight, primary))
    /**
     * Matches scoreOrange in light mode (#E07818). In dark mode scoreOrange switches to primary's
     * value while this one stays.
     */
    val OrangeTitle: Color = Color(0xFFE07818)
    /**
     * The three AiBanner stops are fixed colours for both modes. No brush in this object combines
     * them, unlike BtnCodeBrush.
     */
    val AiBannerStart: Color = Color(0xFF8B5CF6)
    val AiBannerMid: Color = Color(0xFF6366F1)
    val AiBannerEnd: Color = Color(0xFFD96A10)
    /**
     * sky holds the same value as info, #4DA8DA. skyLighter also returns the same pair of values
     * as infoBg.
     */
    val sky: Color = Color(0xFF4DA8DA)
    val skyLight: Color = Color(0xFFB8E0F7)
    /** 浅色模式：#E8F5FC；深色模式：#1A2D3D */
    fun skyLighter(dark: Boolean): Color =
        if (dark) Color(0xFF1A2D3D) else Color(0xFFE8F5FC)
    /**
     * success, warning and danger hold the same values as scoreGreen, scoreYellow and scoreRed.
     * They are separate constants, so editing one set does not update the other.
     */
    val success: Color = Color(0xFF1E8E54)
    val warning: Color = Color(0xFFC47E00)
    val danger: Color = Color(0xFFE74C5E)
    /**
     * info is a separate constant from sky, so changing one leaves the other as it is.
     */
    val info: Color = Color(0xFF4DA8DA)
    /**
     * Purple and PurpleLight stay the same in both modes. Only purpleLighter depends on `dark`.
     */
    val Purple: Color = Color(0xFFA78BFA)
    val PurpleLight: Color = Color(0xFFDDD6FE)
    /**
     * The red, yellow and green score colours are fixed vals. scoreOrange is the only score colour
     * that depends on the mode.
     */
    val scoreRed: Color = Color(0xFFE74C5E)
    val scoreYellow: Color = Color(0xFFC47E00)
    val scoreGreen: Color = Color(0xFF1E8E54)
    val transparent: Color = Color.Transparent

    // ══════════════════════ 背景色 ══════════════════════
    /** 浅色：#FAFBFE；深色：#0D1117 */
    fun background(dark: Boolean): Color =
        if (dark) Color(0xFF0D1117) else Color(0xFFFAFBFE)
    /**
     * pageBg is background(false), so it stays #FAFBFE even in dark mode, where background(true)
     * gives #0D1117.
     */
    val pageBg: Color = background(false)
    /** 浅色：#F2F5FA；深色：#161B22 */
    fun backgroundSecondary(dark: Boolean): Color =
        if (dark) Color(0xFF161B22) else Color(0xFFF2F5FA)
    /** 浅色：#FFFFFF；深色：#1C2128 */
    fun card(dark: Boolean): Color =
        if (dark) Color(0xFF1C2128) else Color(0xFFFFFFFF)
    /** 浅色：#F8FAFF；深色：#21262D */
    fun cardHover(dark: Boolean): Color =
        if (dark) Color(0xFF21262D) else Color(0xFFF8FAFF)

    // ══════════════════════ 文字色 ══════════════════════
    /** 浅色：#1A2540；深色：#E6EDF3 */
    fun textPrimary(dark: Boolean): Color =
        if (dark) Color(0xFFE6EDF3) else Color(0xFF1A2540)
    /** 浅色：#5E6B85；深色：#8B949E */
    fun textSecondary(dark: Boolean): Color =
        if (dark) Color(0xFF8B949E) else Color(0xFF5E6B85)
    /**
     * TextSecondary is fixed at the light value #5E6B85. In dark mode it differs from
     * textSecondary(true), which gives #8B949E.
     */
    val TextSecondary: Color = textSecondary(false)
    /** 浅色：#6B7280；深色：#9BA3AE */
    fun textTertiary(dark: Boolean): Color =
        if (dark) Color(0xFF9BA3AE) else Color(0xFF6B7280)
    /**
     * TextHint is textTertiary(false), #6B7280. That is the same colour statusGray gives in light
     * mode.
     */
    val TextHint: Color = textTertiary(false)
    /** 浅色：#FFFFFF；深色：#0D1117 */
    fun textInverse(dark: Boolean): Color =
        if (dark) Color(0xFF0D1117) else Color(0xFFFFFFFF)
    /**
     * textOnPrimary is textInverse(false), white. It stays white in dark mode, where
     * textInverse(true) gives #0D1117.
     */
    val textOnPrimary: Color = textInverse(false)
    /** 浅色：#B85600；深色：#F28C38 */
    fun textOrange(dark: Boolean): Color =
        if (dark) Color(0xFFF28C38) else Color(0xFFB85600)
    /** 与 [textOrange] 相同。 */
    fun textAccent(dark: Boolean): Color =
        textOrange(dark)

    // ══════════════════════ 语义色 ══════════════════════
    /** 浅色：#E6F8EF；深色：#1A3D28 — 成功背景 */
    fun successBg(dark: Boolean): Color =
        if (dark) Color(0xFF1A3D28) else Color(0xFFE6F8EF)
    /** 浅色：#6B7280；深色：#9BA3AE */
    fun statusGray(dark: Boolean): Color =
        if (dark) Color(0xFF9BA3AE) else Color(0xFF6B7280)
    /** 浅色：#0066CC；深色：#4DA3FF */
    fun statusBlue(dark: Boolean): Color =
        if (dark) Color(0xFF4DA3FF) else Color(0xFF0066CC)
    /** 浅色：#15803D；深色：#4ADE80 */
    fun statusGreen(dark: Boolean): Color =
        if (dark) Color(0xFF4ADE80) else Color(0xFF15803D)
    /** 浅色：#B45309；深色：#F59E0B */
    fun statusOrange(dark: Boolean): Color =
        if (dark) Color(0xFFF59E0B) else Color(0xFFB45309)
    /** 浅色：#9A6700；深色：#E3B341 */
    fun statusYellow(dark: Boolean): Color =
        if (dark) Color(0xFFE3B341) else Color(0xFF9A6700)
    /** 浅色：#C62828；深色：#FF6B7A */
    fun statusRed(dark: Boolean): Color =
        if (dark) Color(0xFFFF6B7A) else Color(0xFFC62828)
    /** 浅色：#FFF5E6；深色：#3D2E0A */
    fun warningBg(dark: Boolean): Color =
        if (dark) Color(0xFF3D2E0A) else Color(0xFFFFF5E6)
    /** 浅色：#FFF9F4；深色：#2D1F12 */
    fun tipCardBgStart(dark: Boolean): Color =
        if (dark) Color(0xFF2D1F12) else Color(0xFFFFF9F4)
    /** 浅色：#FFF0E0；深色：#1F1408 */
    fun tipCardBgEnd(dark: Boolean): Color =
        if (dark) Color(0xFF1F1408) else Color(0xFFFFF0E0)
    /** 主色半透明描边：浅色 0x26F28C38 / 暗色 0x33F28C38。 */
    fun tipCardBorder(dark: Boolean): Color =
        if (dark) Color(0x33F28C38) else Color(0x26F28C38)
    /** 浅色：#FDECEE；深色：#3D1A1E */
    fun dangerBg(dark: Boolean): Color =
        if (dark) Color(0xFF3D1A1E) else Color(0xFFFDECEE)
    /** 浅色：#E8F5FC；深色：#1A2D3D */
    fun infoBg(dark: Boolean): Color =
        if (dark) Color(0xFF1A2D3D) else Color(0xFFE8F5FC)
    /** 浅色：#F3F0FE；深色：#2A2440 */
    fun purpleLighter(dark: Boolean): Color =
        if (dark) Color(0xFF2A2440) else Color(0xFFF3F0FE)
    /** 浅色：#E07818；深色：#F28C38 */
    fun scoreOrange(dark: Boolean): Color =
        if (dark) Color(0xFFF28C38) else Color(0xFFE07818)

    // ══════════════════════ 边框 & 分割线 ══════════════════════
    /** 浅色：#E8EDF5；深色：#30363D */
    fun border(dark: Boolean): Color =
        if (dark) Color(0xFF30363D) else Color(0xFFE8EDF5)
    /** 浅色：#F0F3F9；深色：#21262D */
    fun borderLight(dark: Boolean): Color =
        if (dark) Color(0xFF21262D) else Color(0xFFF0F3F9)
    /** 浅色：#EDF0F7；深色：#21262D */
    fun divider(dark: Boolean): Color =
        if (dark) Color(0xFF21262D) else Color(0xFFEDF0F7)
    /** 浅色：#E8EDF5；深色：#30363D */
    fun gaugeTrack(dark: Boolean): Color =
        if (dark) Color(0xFF30363D) else Color(0xFFE8EDF5)
    /**
     * StrengthInactive is gaugeTrack(false), #E8EDF5. That matches border(false), and it does not
     * switch to #30363D in dark mode.
     */
    val StrengthInactive: Color = gaugeTrack(false)
}
