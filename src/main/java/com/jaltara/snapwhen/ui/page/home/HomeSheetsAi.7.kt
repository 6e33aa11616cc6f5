package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.domain.util.ParamItem
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Lays out a block's parameters as a grid of three columns, one rounded cell per item.
 */
@Composable
private fun ParamCardBlock(child: ContentBlock, cellBg: Color) {
    val colors = AppTheme.colors
    // A null paramItems is treated as empty, leaving only the bottom padding.
    val items: List<ParamItem> = child.paramItems ?: emptyList()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = AppDimensions.spacingXs),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        // Rows hold at most three items, so 7 items give rows of 3, 3 and 1. An empty list draws
        // no rows.
        items.chunked(3).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
            ) {
                // Every cell takes weight 1f. Together with the padding spacers, each cell gets a
                // third of the row.
                rowItems.forEach { p ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(74.dp)
                            .background(cellBg, RoundedCornerShape(AppDimensions.radiusMd))
                            .padding(AppDimensions.spacingSm),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            p.param,
                            modifier = Modifier.padding(bottom = 3.dp),
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            p.value,
                            modifier = Modifier.padding(bottom = 3.dp),
                            color = colors.textOrange,
                            fontSize = AppDimensions.fontSm,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 16.sp,
                            maxLines = 2,
                        )
                        // A null desc still renders an empty line, so cells with and without a
                        // description keep the same layout.
                        Text(
                            p.desc ?: "",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            lineHeight = 14.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Pad short rows so cells keep a third of the width
                repeat(3 - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
