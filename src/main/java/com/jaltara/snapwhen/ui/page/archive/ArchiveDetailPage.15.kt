package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws the advice metrics block, laying out each advice item as a label and a value row.
@Composable
private fun AdviceMetrics(block: AdviceBlock) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When items is null, no rows are drawn, but the padded background card still renders
        // empty.
        block.items ?.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The weighted label takes only the width left after the value is measured, so the
                // value keeps its full width at the row's end and a long label wraps instead. A
                // null label draws as empty text.
                Text(
                    text = item.label.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                // A null value shows "--", so the row never looks blank beside its label.
                Text(
                    text = item.value ?: "--",
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
            }
        } }
}
