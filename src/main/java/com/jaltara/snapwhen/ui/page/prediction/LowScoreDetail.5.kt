package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions

// Pill-shaped text button with an optional border and a click handler.
@Composable
private fun BarTextButton(
    text: String,
    textColor: Color,
    background: Color,
    borderColor: Color?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Shared by clip and border so the outline follows the same rounded edge.
    val shape = RoundedCornerShape(AppDimensions.radiusFull)
    // The caller's modifier comes first, so its size and padding sit outside the pill. Clip
    // precedes background and clickable, keeping the fill and press ripple inside the shape; a
    // null borderColor adds no border.
    val base = modifier
        .height(44.dp)
        .clip(shape)
        .background(background)
        .then(if (borderColor != null) Modifier.border(1.dp, borderColor, shape) else Modifier)
        .clickable(onClick = onClick)
    Box(modifier = base, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            color = textColor,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium,
        )
    }
}
