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
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun ArchiveAdviceBlock(block: AdviceBlock) {
    // Block types are matched as exact, case-sensitive strings, so a type spelled any other way in
    // the data renders nothing instead of failing.
    when (block.type) {
        "section" -> AdviceSectionHeader(block)
        "paragraph" -> AdviceParagraph(block)
        "paramCard" -> AdviceParamCardBlock(block)
        "tip" -> AdviceTip(block)
        "list" -> AdviceListBlock(block)
        "metrics" -> AdviceMetrics(block)
        "reject" -> ArchiveRejectCard(block)
        "photoQualityScore" -> AdvicePhotoQualityCard(block)
        else -> { /* unknown block type: skip */ }
    }
}

/**
 * Renders a "reject" block as a danger-coloured card with a warning title row and optional body
 * text.
 */
@Composable
private fun ArchiveRejectCard(block: AdviceBlock) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            Text("⚠️", fontSize = AppDimensions.fontMd)
            // A missing reason is passed as an empty string, so archiveRejectTitle never receives
            // null.
            Text(
                text = archiveRejectTitle(block.reason.orEmpty()),
                color = colors.danger,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
        // Null or empty text leaves out the body, so the card shows only the title row.
        block.text?.takeIf { it.isNotEmpty() }?.let { text ->
            Text(
                text = text,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp,
            )
        }
    }
}
