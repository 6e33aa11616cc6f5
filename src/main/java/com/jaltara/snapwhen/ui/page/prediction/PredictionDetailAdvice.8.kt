package com.jaltara.snapwhen.ui.page.prediction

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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.model.iconEmoji
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Part of the prediction detail advice section: the score colour helper and the
 * composables that draw an advice section header, a paragraph and a tip.
 */
@Composable
private fun qualityScoreColor(score: Int): Color {
    val colors = AppTheme.colors
    // 88+ is good, 72+ is fair, anything lower is muted
    return when {
        // Thresholds are checked from high to low because a score of 90 also passes the 72 test.
        // For example, 88 gives success, 87 gives warning and 71 gives textTertiary.
        score >= 88 -> colors.success
        score >= 72 -> colors.warning
        else -> colors.textTertiary
    }
}

@Composable
private fun AdviceSectionHeader(state: PredictionDetailState, block: AdviceBlock) {
    val colors = AppTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = state.sectionIcon(block.id), fontSize = AppDimensions.fontBase)
        // Only level "h1" gets the larger size; any other level, or null, uses the base size.
        Text(
            text = block.title.orEmpty(),
            modifier = Modifier.padding(start = 6.dp),
            fontSize = if (block.level == "h1") AppDimensions.fontMd else AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary
        )
    }
}

@Composable
private fun AdviceParagraph(block: AdviceBlock) {
    val colors = AppTheme.colors
    Text(
        text = block.text.orEmpty(),
        fontSize = AppDimensions.fontSm,
        color = colors.textSecondary,
        lineHeight = 22.sp,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun AdviceTip(block: AdviceBlock) {
    val colors = AppTheme.colors
    // Clip comes before background so the tinted fill takes the rounded corners; padding comes
    // after background so the tint also covers the inset area.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.infoBg)
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top
    ) {
        // The row aligns to the top, so the icon stays beside the first line when the tip wraps.
        Text(text = iconEmoji(block.icon), fontSize = AppDimensions.fontMd)
        // weight(1f) gives the text the width left after the icon, so long tips wrap inside the
        // row.
        Text(
            text = block.text.orEmpty(),
            modifier = Modifier.weight(1f),
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary,
            lineHeight = 20.sp
        )
    }
}
