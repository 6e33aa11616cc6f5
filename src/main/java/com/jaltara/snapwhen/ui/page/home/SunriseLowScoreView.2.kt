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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Card with the score ring, the warning line, the headline, the subline,
// the probability bar and the coverage notice.
@Composable
private fun SunriseScoreCard(
    score: Int,
    warnText: String,
    headline: String,
    subline: String,
    probabilityLabel: String,
    probabilityEmoji: String,
    probability: Double,
    coverageNoticeTitle: String,
    coverageNoticeContent: String
) {
    val colors = AppTheme.colors
    // Modifier order matters here. The first padding is an outer margin, so the shadow sits inside
    // it. Shadow and clip use the same rounded shape, so the shadow follows the corners and the
    // background is cut to them. The last padding of 14.dp insets the content inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center
            ) {
                // Box stacks its children in order, so this tinted disc is drawn under the ring.
                // It uses the same 96.dp size so the two line up.
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .background(colors.danger.copy(alpha = 0.14f), CircleShape)
                )
                ScoreRing(
                    score = score,
                    size = 96.dp,
                    strokeWidth = 8.dp,
                    showValue = true
                )
            }

            // weight(1f) gives the text column only the width left after the 96.dp ring. Long text
            // then wraps or is cut off instead of pushing the ring aside.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingLg),
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Same font size as the warning text so the icon and text line up on one row.
                    Text("⚠️", fontSize = AppDimensions.fontSm)
                    Text(
                        text = warnText,
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = colors.danger,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    text = headline,
                    modifier = Modifier.padding(top = 4.dp),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold
                )
                // Capped at two lines with an ellipsis so a long subline cannot make the card
                // taller.
                Text(
                    text = subline,
                    modifier = Modifier.padding(top = 3.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                SunriseProbabilityBar(
                    probabilityLabel = probabilityLabel,
                    probabilityEmoji = probabilityEmoji,
                    probability = probability
                )
                SunriseCoverageNoticeBlock(
                    coverageNoticeTitle = coverageNoticeTitle,
                    coverageNoticeContent = coverageNoticeContent
                )
            }
        }

    }
}
