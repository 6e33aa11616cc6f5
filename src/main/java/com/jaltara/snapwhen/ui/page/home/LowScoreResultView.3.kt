package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// The low-score card: draws the score ring, the warning line, the headline and subline,
// and the probability and coverage blocks.
@Composable
private fun ScoreCard(
    score: Int,
    warnText: String,
    headline: String,
    subline: String,
    probabilityLabel: String,
    probabilityEmoji: String,
    probability: Int,
    coverageNoticeTitle: String,
    coverageNoticeContent: String,
) {
    val colors = AppTheme.colors
    // Modifier order matters here. The first padding is an outer margin, so the shadow and the
    // rounded background sit inside it. The shadow comes before the background so both follow the
    // same rounded shape. The last padding of 14.dp insets the content inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg,
            )
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft,
            )
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This box is 96.dp, the same size as the ring, so the tinted circle and the ring line
            // up exactly.
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center,
            ) {
                // This is declared before the ring because later Box children draw on top, which
                // keeps the tint behind the ring.
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .background(colors.danger.copy(alpha = 0.14f), CircleShape),
                )
                ScoreRing(
                    score = score,
                    size = 96.dp,
                    stroke = 8.dp,
                    animateOnFirstShow = true,
                )
            }
            // weight(1f) gives the text column only the width left after the 96.dp ring, so long
            // text wraps instead of pushing the ring aside.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingLg),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The emoji uses the same font size as the warning text so the two stay level
                    // in the row.
                    Text(text = "⚠️", fontSize = AppDimensions.fontSm)
                    Text(
                        text = warnText,
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = colors.danger,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = headline,
                    modifier = Modifier.padding(top = 4.dp),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold,
                )
                // Only the subline is limited to two lines and ellipsized; the headline can wrap
                // freely.
                Text(
                    text = subline,
                    modifier = Modifier.padding(top = 3.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                ProbabilityBar(
                    probabilityLabel = probabilityLabel,
                    probabilityEmoji = probabilityEmoji,
                    probability = probability,
                )
                CoverageNoticeBlock(
                    coverageNoticeTitle = coverageNoticeTitle,
                    coverageNoticeContent = coverageNoticeContent,
                )
            }
        }
    }
}
