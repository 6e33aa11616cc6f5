@file:JvmName("AppColorsKt")

package com.jaltara.snapwhen.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** CompositionLocal，提供 [SnapwhenColors] 给整个组件树，默认浅色防崩溃。 */
val LocalSnapwhenColors: ProvidableCompositionLocal<SnapwhenColors> =
    staticCompositionLocalOf { snapwhenColors(dark = false) }

/** 按 [dark] 模式构造完整颜色方案。 */
fun snapwhenColors(dark: Boolean): SnapwhenColors = SnapwhenColors(
    isDark = dark,
    primary = AppColors.primary,
    primaryLight = AppColors.primaryLight,
    primaryLighter = AppColors.primaryLighter(dark),
    primaryDark = AppColors.primaryDark,
    orangeTitle = AppColors.OrangeTitle,
    sky = AppColors.sky,
    skyLight = AppColors.skyLight,
    skyLighter = AppColors.skyLighter(dark),
    background = AppColors.background(dark),
    backgroundSecondary = AppColors.backgroundSecondary(dark),
    card = AppColors.card(dark),
    cardHover = AppColors.cardHover(dark),
    textPrimary = AppColors.textPrimary(dark),
    textSecondary = AppColors.textSecondary(dark),
    textTertiary = AppColors.textTertiary(dark),
    textInverse = AppColors.textInverse(dark),
    textOrange = AppColors.textOrange(dark),
    textAccent = AppColors.textAccent(dark),
    success = AppColors.success,
    successBg = AppColors.successBg(dark),
    statusGray = AppColors.statusGray(dark),
    statusBlue = AppColors.statusBlue(dark),
    statusGreen = AppColors.statusGreen(dark),
    statusOrange = AppColors.statusOrange(dark),
    statusYellow = AppColors.statusYellow(dark),
    statusRed = AppColors.statusRed(dark),
    warning = AppColors.warning,
    warningBg = AppColors.warningBg(dark),
    tipCardBgStart = AppColors.tipCardBgStart(dark),
    tipCardBgEnd = AppColors.tipCardBgEnd(dark),
    tipCardBorder = AppColors.tipCardBorder(dark),
    danger = AppColors.danger,
    dangerBg = AppColors.dangerBg(dark),
    info = AppColors.info,
    infoBg = AppColors.infoBg(dark),
    purple = AppColors.Purple,
    purpleLight = AppColors.PurpleLight,
    purpleLighter = AppColors.purpleLighter(dark),
    scoreRed = AppColors.scoreRed,
    scoreOrange = AppColors.scoreOrange(dark),
    scoreYellow = AppColors.scoreYellow,
    scoreGreen = AppColors.scoreGreen,
    border = AppColors.border(dark),
    borderLight = AppColors.borderLight(dark),
    divider = AppColors.divider(dark),
    gaugeTrack = AppColors.gaugeTrack(dark),
)
