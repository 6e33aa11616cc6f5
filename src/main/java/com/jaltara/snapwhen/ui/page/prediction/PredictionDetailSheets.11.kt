package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun ConfirmBody(text: String) {
    val colors = AppTheme.colors
    Text(
        text,
        color = colors.textSecondary,
        fontSize = AppDimensions.fontSm,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp,
        modifier = Modifier.padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
    )
}

/**
 * Matches ConfirmSolidButton's 40.dp height so both align in a row; this one is always clickable.
 */
@Composable
private fun ConfirmGhostButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(colors.backgroundSecondary)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = colors.textSecondary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
    }
}

/**
 * Disabling only blocks clicks; the fill stays the passed color, so a caller wanting a dimmed look
 * must pass a dimmed color.
 */
@Composable
private fun ConfirmSolidButton(text: String, color: Color, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = AppTheme.colors
    // Clip precedes background and clickable so both the fill and the press ripple take the
    // rounded shape; the caller's modifier comes first, so its width or weight applies outside
    // them.
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(color)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = colors.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
    }
}
