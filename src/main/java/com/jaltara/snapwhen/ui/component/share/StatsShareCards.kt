package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.StatsTheme
import kotlin.math.roundToInt

@Composable
fun StatsPosterCard(input: StatsShareInput, modifier: Modifier = Modifier) {
    val detail = input.detail
    val share = detail.share
    Column(
        modifier = modifier
            .width(ShareCardWidth)
            .height(960.dp)
            .clip(RoundedCornerShape(ShareCardOuterRadius))
            .background(ShareColors.statsPosterBg),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(272.dp)
                .background(themeGradientBrush(share.themeCode))
                .padding(horizontal = 24.dp)
                .padding(top = 26.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(share.periodText + " · 光影统计", color = statsHeadDim, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                // The theme chip is drawn only for a non-empty name. Without it, the weighted
                // spacer still keeps the period text at the start.
                if (share.themeName.isNotEmpty()) {
                    Text(
                        text = "主题 · ${share.themeName}",
                        color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .background(statsHeadChipBg, RoundedCornerShape(10.dp))
                            .padding(horizontal = 9.dp, vertical = 4.dp),
                    )
                }
            }
            // An empty title falls back to a fixed default, so the header never renders a blank
            // line.
            Text(
                text = share.title.ifEmpty { "追光者" },
                color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 14.dp),
            )
            Row(modifier = Modifier.padding(top = 12.dp), verticalAlignment = Alignment.Bottom) {
                // This rounds to the nearest whole number, so 12.5 shows as 13. A NaN value makes
                // roundToInt throw.
                Text(share.mainNumber.roundToInt().toString(), color = Color.White, fontSize = 46.sp, fontWeight = FontWeight.Bold)
                Text(" ${share.mainUnit}", color = statsHeadDim, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp))
                if (share.mainDeltaText.isNotEmpty()) {
                    // The start and bottom padding sit outside the chip background. The bottom
                    // offset lifts the chip in this bottom-aligned row, away from the foot of the
                    // large number.
                    Text(
                        text = share.mainDeltaText,
                        color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .padding(start = 10.dp, bottom = 10.dp)
                            .background(statsDeltaChipBg, RoundedCornerShape(10.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }
            }
            if (share.summary.isNotEmpty()) {
                // The summary is capped at two lines with an ellipsis so it cannot push the tag
                // row out of the fixed 272dp header.
                Text(share.summary, color = statsHeadDim, fontSize = 11.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 12.dp))
            }
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Empty tag texts emit nothing, so the 7dp spacing appears only between the tags
                // actually shown.
                posterTagText(input, 0).takeIf { it.isNotEmpty() }?.let { PosterTag(it) }
                posterTagText(input, 1).takeIf { it.isNotEmpty() }?.let { PosterTag(it) }
                posterTagText(input, 2).takeIf { it.isNotEmpty() }?.let { PosterTag(it) }
            }
        }

        // The padding comes before the background, so the 16dp sides and the 14dp top gap stay
        // outside the white card. The card itself is 78dp tall (92 − 14).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(92.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dividers go only between cells, so four cells get three 1dp lines and share the
            // remaining width equally.
            repeat(4) { index ->
                if (index > 0) {
                    Box(modifier = Modifier.width(1.dp).height(24.dp).background(Color(0xFFEDF0F7)))
                }
                PosterMetricCell(index, input, Modifier.weight(1f))
            }
        }

        // The first padding pair is the margin outside the white card and the second is the inset
        // for its content. Swapping their order would move the background edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(104.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp)
                .padding(top = 14.dp),
        ) {
            ShareSectionHead(posterDualTitle(input), posterDualTotalText(input), StatsTheme.headBar)
            // In compare mode both sunset and sunrise are shown side by side. Otherwise only
            // input.track gets a brief, which spans the full width.
            if (posterDualHasCompare(input)) {
                val sunsetCount = posterDualCount(input, "sunset")
                val sunriseCount = posterDualCount(input, "sunrise")
                val total = (sunsetCount + sunriseCount).coerceAtLeast(1)
                // Proportional bar: each track's segment width follows its count.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 11.dp).height(16.dp).clip(RoundedCornerShape(7.dp)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Compose rejects a weight of zero or less, so a segment is drawn only when
                    // its count is positive. When both counts are zero the bar shows an empty
                    // clipped track.
                    if (sunsetCount > 0) Box(modifier = Modifier.weight(sunsetCount.toFloat()).fillMaxHeight().background(StatsTheme.sunset))
                    // With counts of 3 and 1, this segment takes a quarter of the bar's width.
                    if (sunriseCount > 0) Box(modifier = Modifier.weight(sunriseCount.toFloat()).fillMaxHeight().background(StatsTheme.sunrise))
                }
                Row(modifier = Modifier.fillMaxWidth().padding(top = 11.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterTrackBrief(input, "sunset", Modifier.weight(1f))
                    PosterTrackBrief(input, "sunrise", Modifier.weight(1f))
                }
            } else {
                Row(modifier = Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterTrackBrief(input, input.track, Modifier.weight(1f))
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(186.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp)
                .padding(top = 13.dp),
        ) {
            ShareSectionHead("我的纪录", share.periodText, StatsTheme.headBar)
            // All four cells are drawn only when at least four highlights exist. Below that the
            // section shows its head alone, never a partial grid.
            if (posterHighlightCount(input) >= 4) {
                Row(modifier = Modifier.fillMaxWidth().height(62.dp).padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterHighlightCell(0, input, Modifier.weight(1f))
                    PosterHighlightCell(1, input, Modifier.weight(1f))
                }
                Row(modifier = Modifier.fillMaxWidth().height(62.dp).padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterHighlightCell(2, input, Modifier.weight(1f))
                    PosterHighlightCell(3, input, Modifier.weight(1f))
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(122.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp)
                .padding(top = 13.dp, bottom = 6.dp),
        ) {
            ShareSectionHead("追光漏斗", detail.funnel.baseText, StatsTheme.headBar)
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 9.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                PosterFunnelNode(0, "预测", input, Modifier.weight(1f))
                Text("›", color = Color(0xFFB9C2D2), fontSize = 15.sp, modifier = Modifier.padding(bottom = 16.dp))
                PosterFunnelNode(1, "实拍", input, Modifier.weight(1f))
                Text("›", color = Color(0xFFB9C2D2), fontSize = 15.sp, modifier = Modifier.padding(bottom = 16.dp))
                PosterFunnelNode(2, "出片", input, Modifier.weight(1f))
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 9.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Chips with empty text are skipped. The end padding is applied before the
                // background, so the 6dp gap lies outside each chip.
                repeat(3) { index ->
                    val chipText = posterFunnelChipText(input, index)
                    if (chipText.isNotEmpty()) {
                        Text(
                            text = chipText,
                            color = StatsTheme.headChipInk,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier
                                .padding(end = 6.dp)
                                .background(StatsTheme.headChipBg, RoundedCornerShape(8.dp))
                                .padding(horizontal = 7.dp, vertical = 3.dp),
                        )
                    }
                }
            }
        }

        // The fixed sections above and the footer add up to 886dp (272 + 92 + 104 + 186 + 122 +
        // 110). In the 960dp card this spacer takes the remaining 74dp and keeps the footer pinned
        // to the bottom.
        Spacer(Modifier.weight(1f))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(110.dp)
                .background(StatsTheme.posterFootBg)
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShareAppLogo(36.dp, 9.dp)
            Spacer(Modifier.width(11.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // The share's own slogan wins, and the brand slogan is used only when that one is
                // empty.
                Text(share.brandSlogan.ifEmpty { input.brand.slogan }, color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                if (input.brand.qrCaption.isNotEmpty()) {
                    Text(
                        text = input.brand.qrCaption, color = statsQrCaption, fontSize = 10.sp,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                }
            }
            if (input.brand.showQr) {
                ShareQrCode(input.brand.qrUrl, 56.dp, Modifier, ShareColors.textPrimary, ShareColors.brandIconBg)
            }
        }
    }
}
