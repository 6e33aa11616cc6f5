package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Chip-style selectors used on the prediction detail sheets: a sentiment button stacked
// with an emoji over a label, and a feedback tag chip laid out in a row with an optional
// check mark. Both take their colours from the app theme.

@Composable
private fun FeedbackTagChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = AppTheme.colors
    // Order matters: clip comes before background and clickable, so both the fill and the press
    // ripple follow the rounded shape; padding comes last, so the whole padded area is tappable.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppDimensions.radiusFull))
            .background(if (selected) c.danger else c.card)
            .border(
                1.5.dp,
                if (selected) c.danger else c.border,
                RoundedCornerShape(AppDimensions.radiusFull),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The check mark is drawn only when selected, so the chip widens by the mark plus its 4 dp
        // gap on selection.
        if (selected) {
            Text(
                text = "✓",
                color = Color.White,
                fontSize = 10.sp,
                modifier = Modifier.padding(end = 4.dp),
            )
        }
        // When selected, the fill and border share the danger colour, so white text keeps the
        // label readable.
        Text(
            text = label,
            fontSize = AppDimensions.fontSm,
            color = if (selected) Color.White else c.textSecondary,
        )
    }
}

@Composable
private fun SentimentButton(
    emoji: String,
    label: String,
    selected: Boolean,
    selectedColor: Color,
    selectedBg: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = AppTheme.colors
    // The caller's modifier is applied first, so any size it sets is the outer bound for the clip,
    // border and padding; horizontal padding is zero, leaving width to that modifier.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(if (selected) selectedBg else c.card)
            .border(
                1.5.dp,
                if (selected) selectedColor else c.border,
                RoundedCornerShape(AppDimensions.radiusLg),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 0.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(text = emoji, fontSize = 24.sp)
        Text(
            text = label,
            fontSize = AppDimensions.fontSm,
            color = if (selected) selectedColor else c.textSecondary,
            fontWeight = FontWeight.Medium,
        )
    }
}
