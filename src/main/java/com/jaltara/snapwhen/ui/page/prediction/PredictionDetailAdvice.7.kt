package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.model.aestheticTagColor
import com.jaltara.snapwhen.data.model.aestheticTagText
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Photo quality card: draws the score, the aesthetic tag, the optional advice text
// and a gauge bar for one advice block.
@Composable
private fun AdvicePhotoQualityCard(block: AdviceBlock) {
    val colors = AppTheme.colors
    // A missing score is shown as 0, and toInt truncates, so 87.9 displays as 87.
    val score = (block.score ?: 0.0).toInt()
    // The same color tints both the score digits and the gauge fill.
    val scoreColor = qualityScoreColor(score)
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.backgroundSecondary)
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "🖼️",
                        fontSize = AppDimensions.fontMd
                    )
                    Row(verticalAlignment = Alignment.Bottom) {
                        // Shows the truncated score without clamping, so the number can read above
                        // 100 while the bar stops at full.
                        Text(
                            text = "$score",
                            color = scoreColor,
                            fontSize = AppDimensions.fontLg,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "分",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs
                        )
                    }
                }
                Text(
                    text = aestheticTagText(block.tag),
                    color = colors.textInverse,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .clip(RoundedCornerShape(AppDimensions.radiusSm))
                        .background(aestheticTagColor(block.tag).cssColor())
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                )
            }
            
            val text = block.text
            // Null or empty advice adds no Text, leaving the score column alone in the row.
            if (!text.isNullOrEmpty()) {
                // weight(1f) gives the advice text only the width left after the score column, so
                // long text wraps instead of pushing the score aside.
                Text(
                    text = text,
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    lineHeight = 20.sp,
                    modifier = Modifier.weight(1f)
                )
            }
        }
        
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusSm))
                .background(colors.gaugeTrack)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(score.coerceIn(0, 100) / 100f)
                    .height(6.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusSm))
                    .background(scoreColor)
            )
        }
    }
}
