package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.FeedbackTypeConfig
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.parseColorToken

// Row of feedback type choices, each with an icon, a label and a description;
// a tap reports the chosen type through the selection callback.
@Composable
private fun TypeSelection(selected: String, onSelect: (String) -> Unit) {
    val colors = AppTheme.colors
    // Cards of unequal height line up by their top edges.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // Cards are matched to the selection by type string. If the selected value equals no
        // entry's type, no card is highlighted.
        FeedbackTypeConfig.all.forEach { info ->
            val isSelected = selected == info.type
            // Each card takes an equal share of the row width. Background and border come before
            // the padding, so they cover the whole card. The border is always 2dp and only its
            // color changes, so selecting a card doesn't change the modifier chain.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .background(
                        color = if (isSelected) parseColorToken(info.selectedBg, colors.card) else colors.card,
                        shape = RoundedCornerShape(AppDimensions.radiusLg),
                    )
                    .border(
                        width = 2.dp,
                        color = if (isSelected) colors.primary else Color.Transparent,
                        shape = RoundedCornerShape(AppDimensions.radiusLg),
                    )
                    .clickable { onSelect(info.type) }
                    .padding(AppDimensions.spacingMd),
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(parseColorToken(info.iconBg), RoundedCornerShape(AppDimensions.radiusMd)),
                    contentAlignment = Alignment.Center,
                ) { Text(info.icon, fontSize = AppDimensions.fontLg) }
                Text(
                    text = info.label,
                    modifier = Modifier.padding(top = AppDimensions.spacingSm),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                )
                // The description is kept to one line with an ellipsis, so a long text can't make
                // one card much taller than the others.
                Text(
                    text = info.desc,
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
