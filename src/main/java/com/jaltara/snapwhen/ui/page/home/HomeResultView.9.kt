package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun BurnskyFold(evaluateResult: SunsetEvaluateResult) {
    val colors = AppTheme.colors
    // The card starts collapsed. The orange summary line is what shows until the user expands it.
    FoldSummaryCard(
        title = "烧天强度与色彩",
        summary = burnskySummary(evaluateResult),
        summaryColor = colors.textOrange,
        emoji = "🔥",
        initiallyExpanded = false
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The fixed 40dp label width matches the "满色" label below, so the swatches and the
                // duration value start at the same horizontal position.
                Text(
                    text = "主色",
                    modifier = Modifier.width(40.dp),
                    fontSize = AppDimensions.fontXs,
                    color = colors.textSecondary
                )
                // weight(1f) gives the swatch row all leftover width, which pushes the tone text
                // to the right edge. With no swatches the row stays empty but still takes that
                // space.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingXs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Swatches after the first are spaced 6dp apart
                    colorSwatches(evaluateResult).forEachIndexed { index, color ->
                        Box(
                            modifier = Modifier
                                .padding(start = if (index == 0) 0.dp else 6.dp)
                                .size(30.dp)
                                .clip(RoundedCornerShape(AppDimensions.radiusMd))
                                .background(color)
                                .border(
                                    1.dp,
                                    colors.border,
                                    RoundedCornerShape(AppDimensions.radiusMd)
                                )
                        )
                    }
                }
                Text(
                    text = colorToneText(evaluateResult),
                    fontSize = AppDimensions.fontXs,
                    color = colors.textOrange
                )
            }

            // burnskyIntensity may be null, and any of its text fields may be null. orEmpty folds
            // both cases into an empty string, so a missing value and a blank value both hide this
            // row rather than showing an empty label.
            val duration = evaluateResult.burnskyIntensity?.durationEstimate.orEmpty()
            if (duration.isNotEmpty()) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingSm)
                ) {
                    Text(
                        text = "满色",
                        modifier = Modifier.width(40.dp),
                        fontSize = AppDimensions.fontXs,
                        color = colors.textSecondary
                    )
                    Text(
                        text = duration,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                        color = colors.textPrimary
                    )
                }
            }

            // Like the duration row, this is skipped when the description is null or empty.
            val description = evaluateResult.burnskyIntensity?.description.orEmpty()
            if (description.isNotEmpty()) {
                Text(
                    text = description,
                    fontSize = AppDimensions.fontXs,
                    color = colors.textTertiary,
                    lineHeight = 16.sp,
                    modifier = Modifier.padding(top = AppDimensions.spacingSm)
                )
            }

            val advice = evaluateResult.burnskyIntensity?.photographyAdvice.orEmpty()
            if (advice.isNotEmpty()) {
                // This uses 4dp top padding instead of spacingSm, so the advice sits closer to the
                // description above it.
                Text(
                    text = "💡 $advice",
                    fontSize = AppDimensions.fontXs,
                    color = colors.textSecondary,
                    lineHeight = 16.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}
