package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun SunriseMistPanel(data: SunrisePredictionShareData) {
    // Modifier order matters. The padding before background acts as an outer margin (34.dp at the
    // top, from 18 + 16), and the last padding(18.dp) insets the content inside the card.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
            .padding(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("☁️", fontSize = 14.sp)
            Text(
                text = "云海与晨雾",
                modifier = Modifier.padding(start = 6.dp),
                color = ShareColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
            // The weighted spacer pushes the probability text to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = "概率 " + data.mistProbabilityText,
                color = ShareColors.mistColor, fontSize = 12.sp, fontWeight = FontWeight.Bold
            )
        }

        // The verdict row appears only when the verdict text is non-empty.
        if (data.mistVerdict.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(top = 10.dp)
                    .background(ShareColors.mistBg, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(data.mistRiskEmoji, fontSize = 13.sp)
                Text(
                    text = data.mistVerdict,
                    modifier = Modifier.padding(start = 6.dp),
                    color = Color(data.mistRiskColor),
                    fontSize = 12.sp, fontWeight = FontWeight.Bold
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each factor gets weight(1f), so all columns share the row width equally. An empty
            // list leaves only the 12.dp top gap.
            data.mistFactors.forEach { f ->
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.padding(bottom = 3.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(f.label, color = ShareColors.textSecondary, fontSize = 11.sp)
                        Text(
                            f.score.roundToInt().toString(),
                            modifier = Modifier.padding(start = 4.dp),
                            color = ShareColors.mistColor, fontSize = 11.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    // The clip keeps the inner fill's corners inside the rounded track.
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .height(6.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(ShareColors.cloudTrack)
                    ) {
                        // Fill fraction is score / 100, clamped to 0..1, so a score of 45 fills
                        // 45% of the track, 130 fills all of it and a negative score shows no
                        // fill. The label above still shows the raw rounded score.
                        Box(
                            modifier = Modifier.fillMaxWidth((f.score / 100.0).coerceIn(0.0, 1.0).toFloat())
                                .height(6.dp)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(ShareColors.mistColor, ShareColors.mistLight)
                                    ),
                                    RoundedCornerShape(3.dp)
                                )
                        )
                    }
                }
            }
        }
    }
}
