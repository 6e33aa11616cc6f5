package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Draws the advice items of one block as a numbered list when the block is ordered,
 * otherwise as a bulleted list.
 */
@Composable
private fun AdviceListBlock(block: AdviceBlock) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        // A null item list draws an empty column with no rows.
        block.items?.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Only an explicit true numbers the list, so a null ordered flag draws bullets.
                // Numbers count from one: the third item shows "3.". The marker takes the colour
                // of the item's level.
                Text(
                    text = if (block.ordered == true) "${index + 1}." else "•",
                    color = sectionLevelColor(item.level),
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold,
                )
                // A null text shows as an empty line. Weight 1 gives the text the width the marker
                // leaves, so long advice wraps beside it.
                Text(
                    text = item.text.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}
