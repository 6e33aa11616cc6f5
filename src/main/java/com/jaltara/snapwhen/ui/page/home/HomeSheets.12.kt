package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun HomeTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    height: Dp,
) {
    val colors = AppTheme.colors
    // Padding comes after background so the rounded fill spans the full width while the text stays
    // inset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(horizontal = AppDimensions.spacingLg),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Placeholder is drawn underneath the field while it is empty
        if (value.isEmpty()) {
            Text(
                text = placeholder,
                color = colors.textTertiary,
                fontSize = AppDimensions.fontBase,
            )
        }
        // Declared after the placeholder so the field is drawn on top and receives taps.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
            ),
            singleLine = true,
            cursorBrush = SolidColor(colors.primary),
        )
    }
}

// Returns 0 when the name has no bundled drawable
private fun photoTipImageRes(name: String): Int = when (name) {
    "sunrise_loading_1" -> R.drawable.sunrise_loading_1
    "sunrise_loading_2" -> R.drawable.sunrise_loading_2
    "sunrise_loading_3" -> R.drawable.sunrise_loading_3
    "sunset_loading_1" -> R.drawable.sunset_loading_1
    "sunset_loading_2" -> R.drawable.sunset_loading_2
    "sunset_loading_3" -> R.drawable.sunset_loading_3
    else -> 0
}

/**
 * Blank or unparseable input gives Color.Transparent rather than throwing, so a bad value draws
 * nothing. For example "#FF8800" gives opaque orange.
 */
fun parseHexColor(hex: String): Color {
    // Trimming lets padded values like " #FF8800 " still parse.
    val cleaned = hex.trim()
    // parseColor on an empty string fails on its first-character check with an index exception,
    // not IllegalArgumentException, so the catch below would miss it.
    if (cleaned.isEmpty()) return Color.Transparent
    return try {
        Color(android.graphics.Color.parseColor(cleaned))
    } catch (e: IllegalArgumentException) {
        Color.Transparent
    }
}
