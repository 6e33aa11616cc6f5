package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws the metrics section of a content block: its items are laid out in
// rows of two, each item showing a small muted label above a bold value in
// a tinted card.
@Composable
private fun MetricsBlock(child: ContentBlock) {
    val colors = AppTheme.colors
    // A null item list becomes empty. No rows are drawn, but the column and its bottom padding are
    // still emitted.
    val items = child.metricsItems.orEmpty()
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = AppDimensions.spacingXs),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
        horizontalAlignment = Alignment.Start,
    ) {
        // Five items give rows of 2, 2 and 1. The last row gets the spacer below so its card stays
        // the same width as the cards above it.
        items.chunked(2).forEach { rowItems ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card takes weight 1, so the two cards in a row split the width left after
                // the small gap evenly. Cards in a row line up at the top, so a longer value makes
                // only its own card taller.
                rowItems.forEach { m ->
                    Column(
                        Modifier
                            .weight(1f)
                            .background(
                                colors.backgroundSecondary,
                                RoundedCornerShape(AppDimensions.radiusMd),
                            )
                            .padding(AppDimensions.spacingSm),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(
                            text = m.label,
                            fontSize = AppDimensions.fontXs,
                            color = colors.textTertiary,
                            modifier = Modifier.padding(bottom = 2.dp),
                        )
                        Text(
                            text = m.value,
                            fontSize = AppDimensions.fontBase,
                            fontWeight = FontWeight.Bold,
                            color = colors.textPrimary,
                            lineHeight = 18.sp,
                        )
                    }
                }
                // Keep a lone item at half width in the last row
                if (rowItems.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
