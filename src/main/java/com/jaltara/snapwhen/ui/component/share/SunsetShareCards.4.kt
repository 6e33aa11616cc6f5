package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 子指标环：百分比 + 标签 + 进度环 */
@Composable
private fun SubMetricRing(value: Double, label: String, color: Color) {
    Column(
        modifier = Modifier.padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Rounded to a whole number, while the main ring's centre uses round2, so the same
        // probability can show different precision in the two places.
        Text(
            text = roundToInt(value).toString() + "%",
            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = color)
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            style = TextStyle(fontSize = 10.sp, color = ShareColors.sunsetRingTrack)
        )
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .size(50.dp)
                .background(ShareColors.sunsetRingTrack, RoundedCornerShape(25.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The ring gets a transparent track, so the 50dp box's own background, a full circle
            // because 25dp is half of 50dp, serves as the track.
            ShareRing(value, 50.dp, color, Color.Transparent, 4.dp) {}
        }
    }
}
@Composable
fun PredictionShareCard(data: PredictionShareData, modifier: Modifier = Modifier) {
    // background and clip use the same outer radius, so the header gradient and the later sections
    // are trimmed to the card's rounded corners.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius)),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // —— 头部渐变区 ——
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.linearGradient(
                        0f to ShareColors.sunsetHeadFrom, 1f to ShareColors.sunsetHeadTo
                    )
                ),
            horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top
        ) {
            // The two padding calls stack, giving the side inset plus 22dp above the logo row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = shareCardPad, vertical = 0.dp)
                    .padding(top = 22.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                ShareAppLogo(size = 28.dp)
                Text(
                    text = "Snapwhen",
                    modifier = Modifier.padding(start = 7.dp),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.weight(1f))
            }

            // Mirrors the row above: 22dp below closes the gradient header.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = shareCardPad, vertical = 0.dp)
                    .padding(bottom = 22.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The box matches the ring's 110dp so the ring's content stays centred.
                Box(modifier = Modifier.size(110.dp), contentAlignment = Alignment.Center) {
                    ShareRing(
                        percent = data.score,
                        size = 110.dp,
                        progressColor = Color.White,
                        trackColor = Color.Transparent,
                        strokeWidth = 8.dp
                    ) {
                        // A corner radius of 42.5dp on an 85dp box makes a circle that sits inside
                        // the 110dp ring.
                        Box(
                            modifier = Modifier
                                .size(85.dp)
                                .background(
                                    ShareColors.sunsetRingCore,
                                    RoundedCornerShape(42.5.dp)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // Only the label is rounded; the ring itself is drawn from the
                            // unrounded score.
                            Text(
                                text = roundToInt(data.score).toString(),
                                color = Color.White,
                                fontSize = 42.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }


                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Long location names wrap to three lines, then end in an ellipsis.
                    Text(
                        text = data.locationName,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                    // 0xD9 alpha is about 85% opaque white, which softens the date against the
                    // name.
                    Text(
                        text = data.date,
                        modifier = Modifier.padding(top = 4.dp),
                        color = Color(0xD9FFFFFF),
                        fontSize = 13.sp
                    )
                    // This Row keeps its 9dp top padding even when both tags are skipped, so an
                    // empty level and sceneTag still leave a gap.
                    Row(
                        modifier = Modifier.padding(top = 9.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(7.dp)
                    ) {
                        // A tag is drawn only for a non-empty string.
                        if (data.level.isNotEmpty()) HeaderTag(data.level)
                        if (data.sceneTag.isNotEmpty()) HeaderTag(data.sceneTag)
                    }
                }
            }
        }

        // —— 日落预测简报 ——
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = shareCardPad, vertical = 18.dp)
                .padding(top = 16.dp)
                .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
                .padding(18.dp),
            horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                ShareSectionBar(ShareColors.sunsetHeadFrom)
                Text(
                    text = "日落预测简报",
                    modifier = Modifier.padding(start = 6.dp),
                    color = ShareColors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The ring is centred horizontally by filling the width and aligning to the centre.
            Box(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                ShareRing(
                    percent = data.sunsetProbability,
                    size = 180.dp,
                    progressColor = ShareColors.sunsetHeadFrom,
                    trackColor = ShareColors.cloudTrack,
                    strokeWidth = 16.dp
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Uses round2, unlike the other percentages on this card, which go through
                        // roundToInt.
                        Text(
                            text = ShareDataBuilder.round2(data.sunsetProbability) + "%",
                            color = ShareColors.sunsetHeadFrom,
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "综合晚霞概率",
                            modifier = Modifier.padding(top = 2.dp),
                            color = ShareColors.textSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The three sub-metrics are offsets of sunsetProbability, each clamped on one side
                // only. At 97 they read 100, 82 and 92; at 10 they read 15, 0 and 5.
                SubMetricRing(
                    (data.sunsetProbability + 5).coerceAtMost(100.0),
                    "云层条件",
                    ShareColors.success
                )
                // Subtracting 15 and clamping at zero means any probability of 15 or less shows 0%
                // here.
                SubMetricRing(
                    (data.sunsetProbability - 15).coerceAtLeast(0.0),
                    "PM2.5散射", ShareColors.sunsetHeadFrom
                )
                SubMetricRing(
                    (data.sunsetProbability - 5).coerceAtLeast(0.0),
                    "能见度", ShareColors.cloudHigh
                )
            }


            // burnLevel feeds both the bar value and the text, which assumes a 0–5 scale, as shown
            // by "/5".
            ShareIntensityRow(
                emoji = "🔥",
                value = data.burnLevel,
                barColor = Color(0xFFFF6B35),
                label = "烧天强度 ${data.burnLevel}/5 · 预计持续 ${data.burnDurationText}",
                modifier = Modifier.padding(top = 14.dp)
            )

            // 主要颜色 胶囊池
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "主要颜色",
                    modifier = Modifier.padding(end = 7.dp),
                    color = ShareColors.textSecondary,
                    fontSize = 12.sp
                )
                // Arrows go only between chips, so n colours give n − 1 arrows. An empty list
                // leaves just the label.
                data.primaryColors.forEachIndexed { index, color ->
                    if (index > 0) Text(
                        text = "→",
                        modifier = Modifier.padding(horizontal = 7.dp),
                        color = ShareColors.textTertiary,
                        fontSize = 12.sp
                    )
                    ShareColorChip(name = color.name, hex = color.hex)
                }
            }

            // 推荐观赏地
            data.recommendLocation?.let { recommend ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .background(ShareColors.recommendBg, RoundedCornerShape(8.dp))
                        .clip(RoundedCornerShape(8.dp)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The 3dp accent strip is square. The Row's clip to the same 8dp shape as its
                    // background rounds its outer corners.
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .fillMaxHeight()
                            .background(ShareColors.sunsetHeadFrom)
                    )
                    Column(
                        modifier = Modifier.weight(1f).padding(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Weight 1 on the name takes the free width, which pins the score to
                            // the right edge.
                            Text(
                                text = recommend.name,
                                modifier = Modifier.weight(1f),
                                color = ShareColors.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = "${roundToInt(recommend.score)}分",
                                color = ShareColors.sunsetInk,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Text(
                            text = recommend.reason,
                            modifier = Modifier.padding(top = 4.dp),
                            color = ShareColors.textSecondary,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }

        // —— 四大拍摄场景适配度 ——
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = shareCardPad, vertical = 18.dp)
                .padding(top = 16.dp)
                .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
                .padding(18.dp),
            horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top
        ) {
            ShareSectionHead(
                "四大拍摄场景适配度", "分数越高越适合", ShareColors.cloudHigh
            )
            // Every row, the last included, is passed showDivider = true.
            data.sceneRows.forEach { scene ->
                ShareSceneRow(row = scene, showDivider = true)
            }
        }

        // —— 品牌脚注 ——
        ShareBrandFooter(
            data.brand,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}

/** 头部小标签：半透明 + 描边 */
@Composable
private fun HeaderTag(text: String) {
    // background and border share the 12dp shape. Padding comes after both, so it pads the text
    // inside the pill.
    Text(
        text = text,
        modifier = Modifier
            .background(ShareColors.sunsetTagBg, RoundedCornerShape(12.dp))
            .border(
                width = 1.dp,
                color = ShareColors.sunsetTagBorder,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 10.dp, vertical = 3.dp),
        style = TextStyle(fontSize = 11.sp, color = ShareColors.textPrimary)
    )
}
