package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.CoverageNoticeView
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Coverage notice bar: a colored card with an accent strip, a title and an optional content line.
@Composable
private fun CoverageNoticeBar(view: CoverageNoticeView?) {
    // A null view draws nothing, so callers can pass null to hide the bar.
    if (view == null) return
    val colors = AppTheme.colors
    val shape = RoundedCornerShape(AppDimensions.radiusMd)
    // Padding comes before clip and background, so the spacing stays outside the colored card.
    // Minimum intrinsic height sizes the row to the text column, which lets the accent strip's
    // fillMaxHeight match it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg
            )
            .clip(shape)
            .background(hexToColor(view.bgColor))
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Accent strip on the left edge
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(hexToColor(view.accentColor))
        )
        Column(
            modifier = Modifier.padding(
                start = AppDimensions.spacingMd,
                top = 8.dp,
                end = AppDimensions.spacingMd,
                bottom = 8.dp
            )
        ) {
            Text(
                text = view.title,
                modifier = Modifier.fillMaxWidth(),
                color = hexToColor(view.textColor),
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Medium
            )
            // An empty content string leaves only the title, and its 3dp top gap is skipped too.
            if (view.content.isNotEmpty()) {
                // The content line uses the theme's secondary text color, not the view's
                // textColor.
                Text(
                    text = view.content,
                    modifier = Modifier.padding(top = 3.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
