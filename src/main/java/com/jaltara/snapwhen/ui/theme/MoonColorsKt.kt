/*
 * Builds the moon color set for light or dark mode from MoonColors and exposes it to Compose
 * through a composition local.
 */
@file:JvmName("MoonColorsKt")

package com.jaltara.snapwhen.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Defaults to the light set when no provider supplies a value; being static, a new provided value
 * recomposes the whole subtree below the provider.
 */
val LocalSnapwhenMoonColors: ProvidableCompositionLocal<SnapwhenMoonColors> =
    staticCompositionLocalOf { moonColors(dark = false) }

/**
 * The dark flag only reaches primaryLighter and textMoon; isDark also records it.
 */
fun moonColors(dark: Boolean): SnapwhenMoonColors = SnapwhenMoonColors(
    isDark = dark,
    primary = MoonColors.Primary,
    primaryDark = MoonColors.PrimaryDark,
    primaryLight = MoonColors.PrimaryLight,
    primaryLighter = MoonColors.primaryLighter(dark),
    textMoon = MoonColors.textMoon(dark),
    glassOverlay = MoonColors.GlassOverlay,
    cardShadow = MoonColors.cardShadow,
    discDark = MoonColors.discDark
)
