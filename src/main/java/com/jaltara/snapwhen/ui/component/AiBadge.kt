/*
 * Draws a small rounded pill holding a star glyph followed by a short label, with the background
 * and text colors chosen by a style string. The composable reads the theme colors, picks a color
 * pair for the style, and then lays out both texts in one padded row. The preview shows two of the
 * three styles inside the app theme.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

@Composable
fun AiBadge(
    modifier: Modifier = Modifier,
    style: String = AiBadgeStyle.SOLID,
    marginLeft: Dp = 6.dp
) {
    val colors = AppTheme.colors
    // Styles are matched by exact string value: GRADIENT and LIGHT each get their own pair. Any
    // other value, including SOLID, an unknown string or a typo, falls through to the aiBadgeGray
    // background with white text.
    val (bg, textColor) = when (style) {
        AiBadgeStyle.GRADIENT -> ComponentScrim.white30 to Color.White
        AiBadgeStyle.LIGHT -> colors.primaryLighter to colors.primary
        else -> ComponentScrim.aiBadgeGray to Color.White
    }

    // Modifier order matters here. The first padding puts marginLeft outside the colored shape,
    // background paints the rounded fill, and the second padding insets the texts inside it.
    // Swapping the paddings would color the margin.
    Row(
        modifier = modifier
            .padding(start = marginLeft)
            .background(bg, shape = RoundedCornerShape(3.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // Both texts share textColor and an 8.sp size, so the glyph and the label read as one
        // unit.
        Text(
            text = "✦",
            color = textColor,
            fontSize = 8.sp
        )
        Text(
            text = "AI生成",
            color = textColor,
            fontSize = 8.sp,
            fontWeight = FontWeight.Normal
        )
    }
}

/**
 * GRADIENT is not previewed.
 */
@Preview(showBackground = true)
@Composable
private fun AiBadgePreview() {
    SnapwhenTheme {
        Column {
            AiBadge(style = AiBadgeStyle.SOLID)
            AiBadge(style = AiBadgeStyle.LIGHT)
        }
    }
}
