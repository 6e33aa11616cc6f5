package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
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
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Feedback section: sentiment, issue tags and description.
@Composable
private fun FeedbackSection(detail: ArchiveDetail) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        SectionTitle(icon = "🌾", title = "追光收获", aiGenerated = false)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(sentimentEmoji(detail.sentiment), fontSize = 28.sp)
            // A null sentimentText renders as an empty label, and the emoji still shows.
            Text(
                text = detail.sentimentText.orEmpty(),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
        // The whole FlowRow is skipped for an empty tag list, so its top spacing never leaves a
        // gap.
        if (detail.issueTagTexts.isNotEmpty()) {
            // Tags wrap onto extra lines when they overflow the width, with 8dp between chips and
            // 4dp between wrapped lines.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                for (tag in detail.issueTagTexts) {
                    Text(
                        text = tag,
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                        modifier = Modifier
                            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
        }
        // Both null and empty descriptions skip the Text, so no blank block with top padding is
        // drawn under the tags.
        if (!detail.feedbackDescription.isNullOrEmpty()) {
            Text(
                text = detail.feedbackDescription.orEmpty(),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp,
                modifier = Modifier.padding(top = AppDimensions.spacingMd)
            )
        }
    }
}
