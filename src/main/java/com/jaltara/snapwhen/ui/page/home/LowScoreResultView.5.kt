package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// The coverage notice block: a small card with a title and an optional body text,
// drawn with a left border. Nothing is shown when the title is empty.

@Composable
private fun CoverageNoticeBlock(
    coverageNoticeTitle: String,
    coverageNoticeContent: String,
) {
    if (coverageNoticeTitle.isEmpty()) return
    val colors = AppTheme.colors
    val noticeShape = RoundedCornerShape(AppDimensions.radiusSm)
    // Modifier order matters: clip precedes background and drawBehind, so the fill and the 3dp
    // left strip are both cut to the rounded shape. drawBehind follows background, so the strip
    // paints over the fill. The inner padding comes last, so it insets only the text and the strip
    // stays at the card's edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .clip(noticeShape)
            .background(colors.backgroundSecondary)
            .drawBehind { drawRect(colors.border, size = Size(3.dp.toPx(), size.height)) }
            .padding(start = AppDimensions.spacingMd, top = 8.dp, end = AppDimensions.spacingMd, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = coverageNoticeTitle,
            modifier = Modifier.fillMaxWidth(),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
        )
        // Skipping an empty body also drops its 3dp top gap, so a title-only card has just its 8dp
        // padding.
        if (coverageNoticeContent.isNotEmpty()) {
            Text(
                text = coverageNoticeContent,
                modifier = Modifier.padding(top = 3.dp),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs,
                lineHeight = 16.sp,
            )
        }
    }
}
