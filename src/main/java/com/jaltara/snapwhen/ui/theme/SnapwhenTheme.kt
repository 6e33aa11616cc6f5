/*
 * Turns an integer mode into one dark flag, builds the app and moon palettes from it, maps the app
 * palette onto a Material3 light or dark scheme with identical slot mapping, and exposes both
 * palettes through composition locals around MaterialTheme. After each composition it also matches
 * status and navigation bar icon contrast to the theme. applyColorMode separately sets AppCompat's
 * process-wide night mode and is independent of the composable's themeMode argument.
 */
package com.jaltara.snapwhen.ui.theme

import android.app.Activity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

fun applyColorMode(darkModeEnabled: Boolean) {
    val nightMode = if (darkModeEnabled) {
        AppCompatDelegate.MODE_NIGHT_YES
    } else {
        AppCompatDelegate.MODE_NIGHT_NO
    }
    // Changing the default night mode can recreate running activities, so it is only set when the
    // value actually differs.
    if (AppCompatDelegate.getDefaultNightMode() != nightMode) {
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }
}

@Composable
fun SnapwhenTheme(
    themeMode: Int = ThemeMode.LIGHT,
    content: @Composable () -> Unit,
) {
    // 仅 themeMode == 1 时使用深色
    val darkTheme = themeMode == ThemeMode.DARK

    val snapwhenColors = snapwhenColors(darkTheme)
    val moonColors = moonColors(darkTheme)
    val colorScheme = if (darkTheme) {
        darkColorScheme(
            primary = snapwhenColors.primary,
            onPrimary = snapwhenColors.textInverse,
            background = snapwhenColors.background,
            onBackground = snapwhenColors.textPrimary,
            surface = snapwhenColors.card,
            onSurface = snapwhenColors.textPrimary,
            surfaceVariant = snapwhenColors.backgroundSecondary,
            onSurfaceVariant = snapwhenColors.textSecondary,
            error = snapwhenColors.danger,
            outline = snapwhenColors.border,
        )
    } else {
        lightColorScheme(
            primary = snapwhenColors.primary,
            onPrimary = snapwhenColors.textInverse,
            background = snapwhenColors.background,
            onBackground = snapwhenColors.textPrimary,
            surface = snapwhenColors.card,
            onSurface = snapwhenColors.textPrimary,
            surfaceVariant = snapwhenColors.backgroundSecondary,
            onSurfaceVariant = snapwhenColors.textSecondary,
            error = snapwhenColors.danger,
            outline = snapwhenColors.border,
        )
    }

    val view = LocalView.current
    // Layout preview has no real window, so the bar update is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bars follow theme switches; a
        // context that is not an Activity leaves them untouched.
        SideEffect {
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).apply {
                // Light bar appearance means dark icons for the light background; in dark theme
                // the icons turn light.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    CompositionLocalProvider(
        LocalSnapwhenColors provides snapwhenColors,
        LocalSnapwhenMoonColors provides moonColors,
    ) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
