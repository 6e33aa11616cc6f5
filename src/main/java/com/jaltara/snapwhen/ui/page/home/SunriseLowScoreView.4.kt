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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Coverage notice block: a rounded column with a left accent bar that shows the title and
// optional content. Nothing is drawn when the title is empty.
@Composable
private fun SunriseCoverageNoticeBlock(
    coverageNoticeTitle: String,
    coverageNoticeContent: String
) {
    if (coverageNoticeTitle.isEmpty()) return

    val colors = AppTheme.colors
    // Modifier order matters here. Background and the accent bar come before the inner padding, so
    // both span the whole block, while the text is inset by spacingMd and 8dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(
                color = colors.backgroundSecondary,
                shape = RoundedCornerShape(AppDimensions.radiusSm)
            )
            // Left accent bar, 3dp wide, full height
            .drawBehind {
                // The bar starts at the block's top-left corner. Because drawBehind comes after
                // background, it paints over the fill but under the text. It is not clipped, so
                // its corners stay square against the rounded shape.
                drawRect(
                    color = colors.border,
                    size = Size(3.dp.toPx(), size.height)
                )
            }
            .padding(horizontal = AppDimensions.spacingMd, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = coverageNoticeTitle,
            color = colors.textSecondary,
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.fillMaxWidth()
        )
        // Skipped when empty, so a title-only block gets no extra 3dp gap below the title.
        if (coverageNoticeContent.isNotEmpty()) {
            Text(
                text = coverageNoticeContent,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs,
                lineHeight = 16.sp,
                modifier = Modifier.padding(top = 3.dp)
            )
        }
    }
}
