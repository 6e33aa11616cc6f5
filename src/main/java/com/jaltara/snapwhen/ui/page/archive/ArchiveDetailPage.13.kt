package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.jaltara.snapwhen.data.model.aestheticTagToText
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlin.math.roundToInt

// Photo quality card: score and tag header with the card's text, plus a score gauge.
@Composable
private fun AdvicePhotoQualityCard(block: AdviceBlock) {
    val colors = AppTheme.colors
    // A null score shows as 0. roundToInt rounds halves up, so 72.5 shows as 73, and it throws on
    // NaN.
    val score = (block.score ?: 0.0).roundToInt()
    val scoreColor = qualityScoreColor(score)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "🖼️",
                        fontSize = AppDimensions.fontMd,
                    )
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        modifier = Modifier.padding(start = 4.dp),
                    ) {
                        Text(
                            "$score",
                            fontSize = AppDimensions.fontLg,
                            fontWeight = FontWeight.Bold,
                            color = scoreColor,
                        )
                        Text(
                            "分",
                            fontSize = AppDimensions.fontXs,
                            color = colors.textTertiary,
                        )
                    }
                }
                // The padding before the background leaves a 4dp gap above the chip. The padding
                // after it spaces the text inside the chip.
                Text(
                    aestheticTagToText(block.tag),
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium,
                    color = colors.textInverse,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .background(aestheticTagColor(block.tag), RoundedCornerShape(AppDimensions.radiusSm))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
            // Copying to a local lets the null check smart-cast it to String. When it is null or
            // empty, the header column sits alone in the row.
            val text = block.text
            if (!text.isNullOrEmpty()) {
                // weight(1f) gives the text the width left after the header, so long text wraps
                // instead of pushing the header out.
                Text(
                    text,
                    fontSize = AppDimensions.fontSm,
                    color = colors.textSecondary,
                    lineHeight = 20.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Gauge bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .background(colors.gaugeTrack, RoundedCornerShape(AppDimensions.radiusSm)),
        ) {
            // Only the bar is clamped, not the number shown above. A score of 72 fills 0.72 of the
            // track, 135 fills all of it, and -5 leaves it empty.
            Box(
                modifier = Modifier
                    .fillMaxWidth(score.coerceIn(0, 100) / 100f)
                    .fillMaxHeight()
                    .background(scoreColor, RoundedCornerShape(AppDimensions.radiusSm)),
            )
        }
    }
}
