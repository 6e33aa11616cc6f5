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
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.data.model.aestheticTagToText
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 追光故事卡片：
 * 标题 + 审美标签 Chip、作品艺术评分、现场场景、详细分析。
 */
@Composable
private fun StoryCard(detail: ArchiveDetail, modifier: Modifier = Modifier) {
    val colors = AppTheme.colors

    // The background is applied before the padding, so the rounded card fill also covers the 16dp
    // inner padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl))
            .padding(16.dp),
    ) {
        // 标题行 + 审美标签 Chip
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives this title group all remaining width, which pushes the tag chip to
            // the right edge.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "追光故事",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                )
                Text(text = "✨", fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
            }
            // The chip is hidden when the tag is null or empty, and this check also lets the tag
            // be passed below as a non-null String.
            if (!detail.aestheticTag.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .background(
                            aestheticTagBg(detail.aestheticTag),
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(text = "🏷️", fontSize = 11.sp)
                    Text(
                        text = aestheticTagToText(detail.aestheticTag),
                        color = aestheticTagColor(detail.aestheticTag),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // 作品艺术评分（大号橙色数字）
        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
        ) {
            Column {
                Text(
                    text = "作品艺术评分",
                    color = colors.textTertiary,
                    fontSize = 11.sp,
                )
                Row(
                    verticalAlignment = Alignment.Bottom,
                    modifier = Modifier.padding(top = 4.dp),
                ) {
                    // A null score shows "--" while the "/100" suffix still appears.
                    Text(
                        text = detail.photoQualityScore?.let { archiveNum(it) } ?: "--",
                        color = colors.textOrange,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The row aligns children to the bottom, so this bottom padding lifts the
                    // small "/100" above the bottom edge of the 40sp score.
                    Text(
                        text = "/100",
                        color = colors.textTertiary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(start = 4.dp, bottom = 6.dp),
                    )
                }
            }
        }

        // 现场场景
        if (!detail.actualScene.isNullOrEmpty()) {
            // This row is only shown when a scene is present; the check also makes actualScene
            // non-null for the Text below.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(text = "🌅", fontSize = 13.sp)
                Text(
                    text = "现场场景：",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                )
                Text(
                    text = detail.actualScene,
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // 详细分析
        if (!detail.analysis.isNullOrEmpty()) {
            // Unlike the score, the analysis text is omitted entirely when null or empty rather
            // than showing a placeholder.
            Text(
                text = detail.analysis,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                lineHeight = 20.sp,
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
            )
        }
    }
}
