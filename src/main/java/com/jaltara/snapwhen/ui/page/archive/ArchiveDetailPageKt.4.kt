package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun AdviceSectionHeader(block: AdviceBlock) {
    // Only the exact string "h1" matches; null, "H1" or any other level gets fontBase.
    val level = block.level
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(text = adviceSectionIcon(block.id), fontSize = AppDimensions.fontBase)
        Text(
            text = block.title.orEmpty(),
            color = AppTheme.colors.textPrimary,
            // Top-level headings get the larger font
            fontSize = if (level == "h1") AppDimensions.fontMd else AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun AdviceParagraph(block: AdviceBlock) {
    Text(
        text = block.text.orEmpty(),
        modifier = Modifier.fillMaxWidth(),
        color = AppTheme.colors.textSecondary,
        fontSize = AppDimensions.fontSm,
        lineHeight = 22.sp,
    )
}

@Composable
private fun AdviceTip(block: AdviceBlock) {
    val colors = AppTheme.colors
    // Background comes before padding so the tinted rounded box includes the inner spacing. Top
    // alignment keeps the icon level with the first line of a wrapped tip.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // Tip icons come from block.icon, while headers pick theirs from block.id.
        Text(text = adviceIconEmoji(block.icon), fontSize = AppDimensions.fontMd)
        // weight(1f) gives the text the width left after the icon, so it wraps instead of running
        // past the row.
        Text(
            text = block.text.orEmpty(),
            modifier = Modifier.weight(1f),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            lineHeight = 20.sp,
        )
    }
}
