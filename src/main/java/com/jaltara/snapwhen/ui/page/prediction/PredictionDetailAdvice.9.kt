package com.jaltara.snapwhen.ui.page.prediction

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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 指标块：数据网格（每行两个数据块）
 */
@Composable
private fun AdviceMetrics(block: AdviceBlock) {
    val colors = AppTheme.colors
    // If items is null, no rows are drawn and only the empty 140dp area remains.
    val items = block.items.orEmpty()

    // The fixed 140dp height is split evenly between rows by weight, after subtracting the gaps.
    // More items therefore make every row shorter, and the height does not grow.
    Column(
        modifier = Modifier.fillMaxWidth().height(140.dp),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        horizontalAlignment = Alignment.Start
    ) {
        // 每行两个数据块，数据块撑满可用空间
        val rows = items.chunked(2)
        rows.forEach { rowItems ->
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { item ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(AppDimensions.radiusMd))
                            .background(colors.primaryLighter)
                            .padding(AppDimensions.spacingSm),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 图标和标签
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Text(
                                text = "📊",
                                fontSize = AppDimensions.fontXs
                            )
                            // The label is weighted so it takes only the width left after the icon
                            // and ellipsizes rather than pushing past the block.
                            Text(
                                text = item.label.orEmpty(),
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(start = 4.dp),
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontXs,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // 数值
                        Text(
                            text = item.value ?: "--",
                            color = colors.textOrange,
                            fontSize = AppDimensions.fontBase,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
                // 填充缺失位置
                repeat(2 - rowItems.size) {
                    // When a row holds only one item, a weighted spacer fills the empty slot so
                    // the item keeps half the width instead of stretching across the row. For
                    // example, 3 items give the rows [a, b] and [c], and the second row gets one
                    // spacer.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
