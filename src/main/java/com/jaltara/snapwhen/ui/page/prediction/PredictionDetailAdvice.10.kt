package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/*
 * Draws the parameter card for an advice block: one row per item, with
 * a thin divider between rows.
 */
@Composable
private fun AdviceParamCardBlock(block: AdviceBlock) {
    AppTheme.colors.let { colors ->
        val items = block.items.orEmpty()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(AppDimensions.radiusLg))
                .background(colors.primaryLighter)
                .padding(horizontal = AppDimensions.spacingMd)
        ) {
            // A null item list becomes empty, so the card still shows up as an empty rounded box
            // with only its horizontal padding.
            items.forEachIndexed { index, item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The fixed 64dp width lines the values up in one column across all rows.
                    Text(
                        text = item.param.orEmpty(),
                        fontSize = AppDimensions.fontSm,
                        color = colors.textTertiary,
                        modifier = Modifier.width(64.dp),
                    )
                    // Only a null value becomes "--"; an empty string shows as blank.
                    Text(
                        text = item.value ?: "--",
                        fontSize = AppDimensions.fontSm,
                        color = colors.textOrange,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    val desc = item.desc
                    // The badge is left out for a null or empty desc, and the weighted value takes
                    // the freed space.
                    if (!desc.isNullOrEmpty()) {
                        Text(
                            text = desc,
                            fontSize = AppDimensions.fontXs,
                            color = colors.textTertiary,
                            modifier = Modifier
                                .clip(RoundedCornerShape(AppDimensions.radiusSm))
                                .background(colors.backgroundSecondary)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }
                }
                // Dividers go only between rows, never after the last one. For example, 3 items
                // get 2 dividers, 1 item gets none, and an empty list draws nothing.
                if (index < items.size - 1) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(colors.borderLight)
                    )
                }
            }
        }
    }
}

/** Maps a section level to its colour; unknown or missing levels use the primary colour. */
@Composable
private fun sectionLevelColor(level: String?): Color {
    val colors = AppTheme.colors
    // Levels must match exactly, so a value like "Warning" falls through to the primary colour.
    return when (level) {
        "info" -> colors.info
        "success" -> colors.success
        "warning" -> colors.warning
        "danger" -> colors.danger
        else -> colors.primary
    }
}
