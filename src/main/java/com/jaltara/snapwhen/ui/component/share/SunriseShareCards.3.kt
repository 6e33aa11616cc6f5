package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Sunrise prediction brief card: header, morning glow ring, per-metric rings,
// intensity row, primary colours and the recommended location.
@Composable
private fun SunrisePredictionBrief(data: SunrisePredictionShareData) {
    // The outer and top paddings come before background, so they stay transparent margin, with
    // 34dp above the card at the top. The final 18dp sits inside the background as content inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ShareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(ShareColors.cardBg, RoundedCornerShape(ShareCardInnerRadius))
            .padding(18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ShareSectionBar(ShareColors.sunriseAccentDark)
            Text(
                "晨光预测简报",
                modifier = Modifier.padding(start = 6.dp),
                color = ShareColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // 朝霞概率大环
        Box(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.Center) {
            ShareRing(data.morningGlowProbability, 180.dp, ShareColors.sunriseAccentDark, ShareColors.cloudTrack, 16.dp) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // roundToInt rounds ties upward, so 72.5 shows as "73%".
                    Text(
                        "${data.morningGlowProbability.roundToInt()}%",
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold,
                        color = ShareColors.sunriseAccentDark
                    )
                    Text("朝霞概率", fontSize = 12.sp, color = ShareColors.textSecondary, modifier = Modifier.padding(top = 2.dp))
                }
            }
        }

        // sub-metrics 小环
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // An empty subMetrics list leaves this row with no rings. Each metric's color drives
            // both its ring and its number, so the two always match.
            for (m in data.subMetrics) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    ShareRing(m.value, 54.dp, Color(m.color), ShareColors.cloudTrack, 4.dp) {
                        Text(
                            "${m.value.roundToInt()}",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(m.color)
                        )
                    }
                    Text(
                        m.label,
                        fontSize = 9.sp,
                        color = ShareColors.textSecondary,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
        }

        // 朝霞强度条
        ShareIntensityRow(
            "🌅",
            data.burnLevel,
            ShareColors.sunriseAccentDark,
            "朝霞强度 ${data.burnLevel}/5 · 预计持续 ${data.burnDurationText}",
            modifier = Modifier.padding(top = 14.dp)
        )

        // 朝霞主色调
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("主色", fontSize = 12.sp, color = ShareColors.textSecondary, modifier = Modifier.padding(end = 7.dp))
            // Arrows go only between chips, so n colours give n-1 arrows. An empty list leaves the
            // "主色" label standing alone.
            data.primaryColors.forEachIndexed { i, c ->
                if (i > 0) Text("→", fontSize = 12.sp, color = ShareColors.textTertiary, modifier = Modifier.padding(horizontal = 7.dp))
                ShareColorChip(c.name, c.hex)
            }
        }

        // 推荐观赏点
        data.recommendLocation?.let { loc ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .background(ShareColors.sunriseRecommendBg, RoundedCornerShape(8.dp))
                    .clip(RoundedCornerShape(8.dp))
            ) {
                // Shown only when recommendLocation is non-null. The Row's clip comes after its
                // background, so it rounds this accent stripe's corners to match the 8dp
                // background shape.
                Box(modifier = Modifier.width(3.dp).fillMaxHeight().background(ShareColors.sunriseAccentDark))
                // Fills the width left after the 3dp stripe.
                Column(modifier = Modifier.weight(1f).padding(12.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the name the remaining width, keeping the score pinned
                        // at the right end even when the name is long.
                        Text(
                            loc.name,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = ShareColors.textPrimary,
                            modifier = Modifier.weight(1f)
                        )
                        // The score is rounded the same way, so 86.4 shows as "86分".
                        Text(
                            "${loc.score.roundToInt()}分",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = ShareColors.sunriseChipText
                        )
                    }
                    Text(
                        loc.reason,
                        fontSize = 11.sp,
                        color = ShareColors.textSecondary,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
        }
    }
}
