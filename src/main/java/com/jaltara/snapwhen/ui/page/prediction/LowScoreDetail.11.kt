package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Two small dialog buttons: a ghost-style button and a danger-style button,
// each a rounded, centred label whose colours come from the app theme.
@Composable
private fun DialogGhostButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
val colors = AppTheme.colors
// Height is fixed at 40dp. The caller's modifier comes first in the chain, so it sets the width
// and placement.
Box(
    modifier = modifier
        .height(40.dp)
        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center
) {
    Text(text = text, color = colors.textSecondary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
}
}

@Composable
private fun DialogDangerButton(text: String, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
val colors = AppTheme.colors
// Disabling only blocks taps: the danger background and the inverse label colour stay the same
// whether enabled or not.
Box(
    modifier = modifier
        .height(40.dp)
        .background(colors.danger, RoundedCornerShape(AppDimensions.radiusMd))
        .clickable(enabled = enabled) { if (enabled) onClick() },
    contentAlignment = Alignment.Center
) {
    Text(text = text, color = colors.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
}
}
