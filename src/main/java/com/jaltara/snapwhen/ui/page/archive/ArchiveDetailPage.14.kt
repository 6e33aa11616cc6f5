package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws the advice list block: one column of rows, where each row shows a marker
// (number or bullet, coloured by the advice level) and the advice text.
@Composable
private fun AdviceListBlock(block: AdviceBlock) {
    val colors = AppTheme.colors
    // ordered is nullable, so a missing value counts as false and the list draws bullets.
    val ordered = block.ordered == true
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        (block.items ?: emptyList()).forEachIndexed { index, item ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Numbering starts at 1, so the item at index 2 shows "3.". Null items draw no
                // rows at all.
                Text(
                    text = if (ordered) "${index + 1}." else "•",
                    color = adviceLevelColor(item.level),
                    fontSize = AppDimensions.fontSm,
                )
                // Falls back to label, then to an empty string. weight(1f) gives this text the
                // width left after the marker, so long advice wraps beside it.
                Text(
                    text = item.text ?: item.label.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}
