package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Gradient banner of the prediction card: the logo row, the score ring and the
// location and time details with their tags.
@Composable
private fun SunrisePredictionHeader(data: SunrisePredictionShareData) {
    // With no start or end given, the gradient runs from the top-left corner to the bottom-right.
    val headGradient = Brush.linearGradient(
        0.00f to ShareColors.sunriseHeadFrom,
        0.35f to ShareColors.sunriseHeadMid,
        0.72f to ShareColors.sunriseHeadWarm,
        1.00f to ShareColors.sunriseHeadTo,
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(headGradient)
    ) {
        // Chained paddings add up, so this row gets side padding plus only a 22 dp top inset. The
        // bottom row mirrors this with a 22 dp bottom inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = shareCardPad, vertical = 0.dp)
                .padding(top = 22.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShareAppLogo(size = 28.dp)
            Text(
                text = "Snapwhen",
                modifier = Modifier.padding(start = 7.dp),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
            )
            // The weighted spacer pushes the chip to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = "日出预测",
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(9.dp))
                    .padding(horizontal = 9.dp, vertical = 3.dp),
                fontSize = 10.sp,
                color = ShareColors.sunriseChipText,
                fontWeight = FontWeight.Medium,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = shareCardPad, vertical = 0.dp)
                .padding(bottom = 22.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(110.dp), contentAlignment = Alignment.Center) {
                // With a transparent track, only the score arc shows over the gradient.
                ShareRing(
                    progress = data.score,
                    size = 110.dp,
                    stroke = 8.dp,
                    hue = Color.White,
                    track = Color.Transparent,
                ) {
                    // 85 dp with a 42.5 dp corner radius makes a circle. Inside the 110 dp ring it
                    // leaves 12.5 dp on each side, so the disc never covers the ring's stroke.
                    Box(
                        modifier = Modifier
                            .size(85.dp)
                            .background(
                                ShareColors.sunriseAccentDark,
                                RoundedCornerShape(42.5.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // roundToInt turns a score of 86.6 into "87". It throws on NaN, so the
                        // score must be a real number.
                        Text(
                            text = data.score.roundToInt().toString(),
                            fontSize = 42.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                        )
                    }
                }
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Long place names wrap to at most three lines before being cut with an ellipsis.
                Text(
                    text = data.locationName,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                // 0xD9 alpha is about 85% opaque white.
                Text(
                    text = data.timeSummary,
                    fontSize = 13.sp,
                    color = Color(0xD9FFFFFF),
                    modifier = Modifier.padding(top = 4.dp),
                )
                Row(
                    modifier = Modifier.padding(top = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Empty tags are skipped so no blank chips appear. If both are empty, the Row
                    // still keeps its 9 dp top padding.
                    if (data.level.isNotEmpty()) {
                        SunriseHeaderTag(data.level)
                    }
                    if (data.sceneTag.isNotEmpty()) {
                        SunriseHeaderTag(data.sceneTag)
                    }
                }
            }
        }
    }
}
