package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Lays the labels out in a wrapping row, highlighting those that are selected.
@Composable
private fun FlowChips(
    options: List<String>,
    selected: List<String>,
    onToggle: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // FlowRow 在右边挤不下时自动换行
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        // Selection is matched by string equality, so duplicate labels highlight and toggle
        // together, and selected entries absent from options show nothing.
        options.forEach { option ->
            val isSel = option in selected
            // Modifier order matters: background comes before padding so the pill colour fills the
            // inner padding, and clickable sits outside the padding so taps on it still toggle.
            Text(
                text = option,
                color = if (isSel) colors.primary else colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .background(
                        color = if (isSel) colors.primaryLighter else colors.backgroundSecondary,
                        shape = RoundedCornerShape(AppDimensions.radiusFull),
                    )
                    .clickable { onToggle(option) }
                    .padding(horizontal = AppDimensions.spacingMd, vertical = 5.dp),
            )
        }
    }
}
