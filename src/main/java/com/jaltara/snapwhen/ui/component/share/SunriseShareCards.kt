/*
 * Lays out two fixed-width share cards for a sunrise forecast: a full prediction card and a
 * low-score card that argues against getting up early. Both take a single immutable data object
 * and only read from it; nothing is stored, remembered or changed, so each composition draws the
 * same card from the same data. The prediction card calls a fixed sequence of private panel
 * composables, and a panel is left out when its data flags or lists say there is nothing to show.
 * The low-score card builds its sections inline in one long Column. Both close with the shared
 * brand footer. Colours, sizes and shared pieces such as rings, chips and metric cells come from
 * the Share* helpers.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxSize

// Builds the prediction share card: a clipped, rounded column holding the header, brief,
// wake-up, scene and conditional panels, followed by the brand footer.
@Composable
fun SunrisePredictionShareCard(
    data: SunrisePredictionShareData,
    modifier: Modifier = Modifier
) {
    // The background is painted with the rounded shape first, and the clip that follows only
    // affects the children. That clip keeps the header gradient and the panels inside the rounded
    // outer corners; without it the square header would draw over the top corners.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius))
    ) {
        // The panels stack top to bottom in this call order, so reordering these calls reorders
        // the card.
        SunrisePredictionHeader(data)
        SunrisePredictionBrief(data)
        SunriseWakeUpPanel(data)
        SunriseScenePanel(data)
        // The mist panel depends only on the flag, not on whether mistFactors or mistVerdict hold
        // anything, so a true flag with empty data still draws the panel header and probability
        // text.
        if (data.mistApplicable) SunriseMistPanel(data)
        // Either list being non-empty is enough, because inside the panel the clarity strip is
        // skipped when empty and an empty risk list adds no rows. That keeps the panel from ever
        // showing only its title.
        if (data.clarityRows.isNotEmpty() || data.riskItems.isNotEmpty()) SunriseMorningConditionPanel(data)
        // The footer gets 8dp of extra top spacing here, which the low-score card does not add.
        ShareBrandFooter(data.brand, modifier = Modifier.padding(top = 8.dp))
    }
}


// Gradient banner of the prediction card: the logo row, the score ring and the
// location and time details with their tags.
@Composable
private fun SunrisePredictionHeader(data: SunrisePredictionShareData) {
    // No start or end offsets are given, so Compose runs the four colour stops diagonally from the
    // top-left to the bottom-right of the header's bounds.
    val headGradient = Brush.linearGradient(
        0.00f to ShareColors.sunriseHeadFrom,
        0.35f to ShareColors.sunriseHeadMid,
        0.72f to ShareColors.sunriseHeadWarm,
        1.00f to ShareColors.sunriseHeadTo,
    )
    // The gradient is applied to the whole header column, so both rows below sit on one continuous
    // gradient rather than each getting their own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(headGradient)
    ) {
        // The horizontal padding matches the card's content inset, and the 22dp top padding gives
        // the logo row its space from the card edge.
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
            // The weighted spacer takes all leftover width, pushing the chip to the far right
            // however long the app name renders.
            Spacer(Modifier.weight(1f))
            // The chip's background is applied before its padding, so the white pill extends 9dp
            // left and right and 3dp above and below the text.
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

        // The 22dp bottom padding mirrors the logo row's top padding, giving the banner equal top
        // and bottom space.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = shareCardPad, vertical = 0.dp)
                .padding(bottom = 22.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Box is the same 110dp as the ring, so the ring fills it exactly and is centred
            // beside the detail column.
            Box(Modifier.size(110.dp), contentAlignment = Alignment.Center) {
                ShareRing(
                    value = data.score,
                    size = 110.dp,
                    strokeWidth = 8.dp,
                    color = Color.White,
                    trackColor = Color.Transparent,
                ) {
                    // A corner radius of 42.5dp is half of the 85dp size, which turns the square
                    // into a filled circle inside the ring's stroke.
                    Box(
                        modifier = Modifier
                            .size(85.dp)
                            .background(
                                ShareColors.sunriseAccentDark,
                                RoundedCornerShape(42.5.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // roundToInt rounds halves upward, so a score of 72.5 shows as 73 and 72.4
                        // as 72.
                        Text(
                            text = data.score.roundToInt().toString(),
                            fontSize = 42.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                        )
                    }
                }
            }
            // The weight gives this column all the width left after the 110dp ring, and the 16dp
            // start padding separates the text from it.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Long location names wrap to at most three lines and then end in an ellipsis,
                // which keeps the banner height bounded.
                Text(
                    text = data.locationName,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = data.timeSummary,
                    fontSize = 13.sp,
                    color = Color(0xD9FFFFFF),
                    modifier = Modifier.padding(top = 4.dp),
                )
                // Each tag is added only when its string is non-empty, and spacedBy puts 7dp
                // between tags only when both are present.
                Row(
                    modifier = Modifier.padding(top = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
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


// Sunrise prediction brief card: header, morning glow ring, per-metric rings,
// intensity row, primary colours and the recommended location.
@Composable
private fun SunrisePredictionBrief(data: SunrisePredictionShareData) {
    // Padding before the background insets the white card by shareCardPad on each side and leaves
    // 34dp above it (18 + 16) and 18dp below; the final padding(18.dp) is the inner spacing.
    // Because the following panels use the same chain, two consecutive panels end up 52dp apart
    // (18 below plus 34 above).
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
            .padding(18.dp)
    ) {
        // The section bar and title form the brief's heading; the bar takes the same accent colour
        // as the large ring below.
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
            // The big ring and its centred label both read morningGlowProbability, so the drawn
            // arc and the printed percentage always describe the same value.
            ShareRing(data.morningGlowProbability, 180.dp, ShareColors.sunriseAccentDark, ShareColors.cloudTrack, 16.dp) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The probability is rounded and suffixed with a percent sign, so 63.4 prints
                    // as "63%".
                    Text(
                        "${data.morningGlowProbability.roundToInt()}%",
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold,
                        color = ShareColors.sunriseAccentDark
                    )
                    // The caption sits 2dp under the percentage inside the ring's centre content.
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
            // Each sub-metric becomes one column, and SpaceEvenly spreads the columns with equal
            // gaps whatever their count; an empty list leaves an empty 8dp-padded row.
            for (m in data.subMetrics) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // m.color is turned into a Compose Color for both the ring and the number, so
                    // each metric keeps its own colour in both places.
                    ShareRing(m.value, 54.dp, Color(m.color), ShareColors.cloudTrack, 4.dp) {
                        Text(
                            "${m.value.roundToInt()}",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(m.color)
                        )
                    }
                    // The 9sp label sits below the ring.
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
            // The "主色" label is always drawn, so an empty primaryColors list leaves just this
            // label in the row.
            Text("主色", fontSize = 12.sp, color = ShareColors.textSecondary, modifier = Modifier.padding(end = 7.dp))
            // An arrow goes in front of every chip except the first, so three colours render as
            // chip → chip → chip with no leading arrow.
            data.primaryColors.forEachIndexed { i, c ->
                if (i > 0) Text("→", fontSize = 12.sp, color = ShareColors.textTertiary, modifier = Modifier.padding(horizontal = 7.dp))
                // The chip receives the colour's name and hex string together.
                ShareColorChip(c.name, c.hex)
            }
        }

        // 推荐观赏点
        data.recommendLocation?.let { loc ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .height(IntrinsicSize.Min)
                    .background(ShareColors.sunriseRecommendBg, RoundedCornerShape(8.dp))
                    .clip(RoundedCornerShape(8.dp))
            ) {
                // The parent Row's IntrinsicSize.Min height lets this 3dp stripe fill the height
                // of the text column beside it. Without it fillMaxHeight would not be limited by
                // the content. The Row's clip rounds the stripe's left corners to match the 8dp
                // background shape.
                Box(modifier = Modifier.width(3.dp).fillMaxHeight().background(ShareColors.sunriseAccentDark))
                // The weighted column takes all width after the stripe, and its 12dp padding keeps
                // the text off both the stripe and the edges.
                Column(modifier = Modifier.weight(1f).padding(12.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Weight on the name pushes the score to the right end of the row, and a
                        // long name is squeezed before the score.
                        Text(
                            loc.name,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = ShareColors.textPrimary,
                            modifier = Modifier.weight(1f)
                        )
                        // The location score is rounded to an integer and given the "分" suffix, so
                        // 86.7 shows as "87分".
                        Text(
                            "${loc.score.roundToInt()}分",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = ShareColors.sunriseChipText
                        )
                    }
                    // The reason line spans the full column width under the name and score.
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


// Wake-up panel of the sunrise share card: a header row, the score ring with verdict and
// reason, and the row of wake-up action cells.
@Composable
private fun SunriseWakeUpPanel(data: SunrisePredictionShareData) {

    // Uses the same outer padding, background and inner padding chain as the brief panel, so this
    // panel is inset and spaced the same way.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(
                ShareColors.cardBg,
                RoundedCornerShape(shareCardInnerRadius),
            )
            .padding(18.dp),
    ) {
        // Emoji and title sit at the start, and the weighted spacer pushes the small "早起指数"
        // caption to the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The alarm-clock emoji is drawn as a separate Text so the title keeps its own colour
            // and weight.
            Text("⏰", fontSize = 14.sp)
            Text(
                "值得早起吗",
                color = ShareColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 6.dp),
            )
            // The weighted spacer takes up the free width between the title and the caption.
            Spacer(Modifier.weight(1f))
            // The caption labels the score ring that follows.
            Text("早起指数", color = ShareColors.textTertiary, fontSize = 10.sp)
        }
        // The row puts the score ring on the left and the verdict and reason on the right, centred
        // vertically on each other.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // wakeUpColor drives the ring, the number and the verdict text, so all three always
            // share one colour.
            ShareRing(
                data.wakeUpScore,
                76.dp,
                Color(data.wakeUpColor),
                ShareColors.cloudTrack,
                6.dp,
            ) {
                // The ring's centre shows the rounded wake-up score in the same colour as the arc.
                Text(
                    data.wakeUpScore.roundToInt().toString(),
                    color = Color(data.wakeUpColor),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The weight makes the verdict column fill the width beside the 76dp ring, so a long
            // reason wraps instead of pushing the ring.
            Column(modifier = Modifier.weight(1f).padding(start = 14.dp)) {
                // The verdict uses the largest text in this panel and the ring's colour, which
                // ties it visually to the score.
                Text(
                    data.wakeUpVerdict,
                    color = Color(data.wakeUpColor),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The reason is shown in the secondary text colour under the verdict, with 5dp
                // above it.
                Text(
                    data.wakeUpReason,
                    color = ShareColors.textSecondary,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 5.dp),
                )
            }
        }
        // The rounded vertical gradient strip holds three equal-gap cells for depart, arrive and
        // sunrise times.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp)
                .background(
                    Brush.verticalGradient(listOf(ShareColors.wakeUpFrom, ShareColors.wakeUpTo)),
                    RoundedCornerShape(shareCardInnerRadius),
                )
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The sub-line falls back to a fixed reminder when wakeUpAt is empty, so "04:50" gives
            // "起床 04:50" and "" gives "提前设好闹钟".
            WakeUpActionCell(
                "⏰ 出发",
                data.departBefore,
                if (data.wakeUpAt.isNotEmpty()) "起床 " + data.wakeUpAt else "提前设好闹钟",
            )
            // The arrival cell's sub-line is fixed and does not depend on the data.
            WakeUpActionCell("📍 到达", data.arriveBy, "提前架机")
            // The visible sunrise time replaces the fixed sub-line only when it is non-empty.
            WakeUpActionCell(
                "🌅 日出",
                data.sunriseTime,
                if (data.visibleSunriseTime.isNotEmpty()) "可见 " + data.visibleSunriseTime else "跃出地平线",
            )
        }
    }
}


/**
 * Draws one cell of the wake-up strip as three centred lines: a small label, a large
 * accent-coloured time and a small tertiary sub-line. The caller's strip sets the spacing between
 * cells.
 */
@Composable
private fun WakeUpActionCell(label: String, time: String, sub: String) {
    // Horizontal centring keeps the three lines aligned with each other when their widths differ.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = ShareColors.textSecondary,
            fontSize = 10.sp
        )
        // An empty time shows a placeholder instead of a blank line
        Text(
            text = time.ifEmpty { "--:--" },
            modifier = Modifier.padding(top = 2.dp),
            color = ShareColors.sunriseAccentDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The sub-line is printed as given, so any fallback wording has to be chosen by the
        // caller, as the wake-up panel does.
        Text(
            text = sub,
            modifier = Modifier.padding(top = 1.dp),
            color = ShareColors.textTertiary,
            fontSize = 9.sp
        )
    }
}

/**
 * Draws the scene panel: a section head with the scene title and a fixed hint, then one scene row
 * per entry in sceneRows. An empty list leaves only the head.
 */
@Composable
private fun SunriseScenePanel(data: SunrisePredictionShareData) {
    // Uses the same padding, background and inner spacing chain as the other prediction panels.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(
                color = ShareColors.cardBg,
                shape = RoundedCornerShape(shareCardInnerRadius)
            )
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The third argument gives the head its accent colour.
        ShareSectionHead(data.sceneTitle, "分数越高越适合", ShareColors.cloudHigh)
        // Rows are drawn in list order, each passed the same true flag.
        data.sceneRows.forEach { row ->
            ShareSceneRow(row, true)
        }
    }
}


/**
 * Draws the cloud-sea and mist panel, which the prediction card composes only when mistApplicable
 * is true. It shows a heading with the probability text, an optional verdict banner and a bar for
 * each mist factor.
 */
@Composable
private fun SunriseMistPanel(data: SunrisePredictionShareData) {
    // Uses the same spacing chain as the other prediction panels.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
            .padding(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The weighted spacer pushes the probability text to the right edge of the heading row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The emoji is a separate Text so the title keeps its own style.
            Text("☁️", fontSize = 14.sp)
            // The panel title is a fixed string.
            Text(
                text = "云海与晨雾",
                modifier = Modifier.padding(start = 6.dp),
                color = ShareColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
            // The spacer takes the free width between the title and the probability text.
            Spacer(Modifier.weight(1f))
            // The probability text is printed as supplied after the fixed "概率 " prefix, so no
            // number formatting happens here.
            Text(
                text = "概率 " + data.mistProbabilityText,
                color = ShareColors.mistColor, fontSize = 12.sp, fontWeight = FontWeight.Bold
            )
        }

        // The verdict banner is skipped when mistVerdict is empty, and mistRiskEmoji and
        // mistRiskColor are then unused.
        if (data.mistVerdict.isNotEmpty()) {
            // Padding before the background adds 10dp above the banner, and the inner padding
            // spaces the text inside the tinted box.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(top = 10.dp)
                    .background(ShareColors.mistBg, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The emoji comes from the data, so the risk icon changes with the verdict.
                Text(data.mistRiskEmoji, fontSize = 13.sp)
                // mistRiskColor is turned into a Compose Color for the verdict text.
                Text(
                    text = data.mistVerdict,
                    modifier = Modifier.padding(start = 6.dp),
                    color = Color(data.mistRiskColor),
                    fontSize = 12.sp, fontWeight = FontWeight.Bold
                )
            }
        }

        // Every factor column has weight 1f, and spacedBy leaves 4dp gaps, so three factors on a
        // width W each get (W − 8dp) / 3.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Factors are drawn in list order; an empty list leaves this row without content.
            data.mistFactors.forEach { f ->
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label and the rounded score sit on one line above the bar.
                    Row(
                        modifier = Modifier.padding(bottom = 3.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label uses the secondary text colour.
                        Text(f.label, color = ShareColors.textSecondary, fontSize = 11.sp)
                        // The score is printed as a rounded integer in the mist accent colour.
                        Text(
                            f.score.roundToInt().toString(),
                            modifier = Modifier.padding(start = 4.dp),
                            color = ShareColors.mistColor, fontSize = 11.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    // The 6dp track is clipped to a 3dp radius so its ends are fully rounded, and
                    // it fills the column width that the fill bar measures against.
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .height(6.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(ShareColors.cloudTrack)
                    ) {
                        // Score is read on a 0–100 scale and clamped, so 65 fills 0.65 of the
                        // track, 130 fills all of it and −5 fills none. The clamp keeps
                        // fillMaxWidth from receiving a fraction outside 0 to 1.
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


// Morning condition panel: the weather title, the clarity rows and the risk items.
@Composable
private fun SunriseMorningConditionPanel(
    data: SunrisePredictionShareData
) {
    // Local copies let the visibility checks below and the caller's check read the same two lists.
    val clarityRows = data.clarityRows
    // An empty riskItems list adds no rows below the clarity strip.
    val riskItems = data.riskItems

    // Uses the same spacing chain as the other prediction panels.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
            .padding(18.dp)
    ) {
        // The heading has no section bar, only an emoji and a title, like the wake-up and mist
        // panels.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The emoji is a separate Text ahead of the title.
            Text(text = "🌤️", fontSize = 14.sp)
            // The title is fixed text.
            Text(
                text = "晨间条件与体感",
                modifier = Modifier.padding(start = 6.dp),
                color = ShareColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // The tinted strip is composed only when there is at least one clarity row, so no empty
        // band appears.
        if (clarityRows.isNotEmpty()) {
            // Padding before the background puts 12dp above the strip, and the vertical inner
            // padding spaces the values.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .background(ShareColors.clarityRowBg, RoundedCornerShape(8.dp))
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each clarity row gets weight 1f, so the strip is split into equal columns, for
                // example quarters for four rows.
                clarityRows.forEach { row ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The value is shown above its label in the larger bold style.
                        Text(
                            text = row.value,
                            color = ShareColors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The label sits 2dp under the value in tertiary colour.
                        Text(
                            text = row.label,
                            modifier = Modifier.padding(top = 2.dp),
                            color = ShareColors.textTertiary,
                            fontSize = 10.sp
                        )
                    }
                }
            }
        }

        // Each risk item becomes its own rounded row, and warn picks the warning background
        // instead of the normal one. The low-score card draws its risk rows the same way.
        riskItems.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(
                        if (item.warn) ShareColors.riskItemWarnBg else ShareColors.riskItemBg,
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The icon string comes from the item itself.
                Text(text = item.icon, fontSize = 12.sp)
                // The item text sits 6dp after the icon.
                Text(
                    text = item.text,
                    modifier = Modifier.padding(start = 6.dp),
                    color = ShareColors.textSecondary,
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * Draws one white pill tag in the prediction header, used for the level and the scene tag. The
 * background is applied before the padding, so the pill surrounds the text with 10dp sides and 4dp
 * top and bottom.
 */
@Composable
private fun SunriseHeaderTag(text: String) {
    // The 10dp corner radius rounds the pill's ends.
    Text(
        text = text,
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = ShareColors.sunriseChipText,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}


// Sunrise low-score share card: header, score ring, verdict, constraint factors,
// metric rows, risk panel and plan list.
@Composable
fun SunriseLowScoreShareCard(data: SunriseLowScoreShareData, modifier: Modifier = Modifier) {
    // The outer frame matches the prediction card: fixed width, rounded page background, then a
    // clip so the square gradient header stays inside the rounded corners.
    Column(modifier = modifier.width(shareCardWidth).background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius)).clip(RoundedCornerShape(shareCardOuterRadius)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // 头部日出渐变
        Box(modifier = Modifier.fillMaxWidth().height(170.dp), contentAlignment = Alignment.TopStart) {
            // Box draws its children in order, so this gradient, which fills the fixed 170dp
            // header, sits behind the Column composed after it.
            Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(0f to ShareColors.sunriseLowHeadFrom, 0.5f to ShareColors.sunriseLowHeadMid, 1f to ShareColors.sunriseLowHeadTo)))
            // The content column fills the same 170dp box, so long content is bounded by that
            // fixed height rather than growing the header.
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Unlike the prediction header, this row gets no top padding, so the logo sits at
                // the top of the gradient.
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = shareCardPad), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The logo receives a size and a second dp argument.
                    ShareAppLogo(28.dp, 6.dp)
                    // The weighted spacer that follows pushes the warning chip to the right.
                    Text("Snapwhen", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.padding(start = 8.dp))
                    // The spacer takes all free width in the logo row.
                    Spacer(Modifier.weight(1f))
                    // The chip's background is applied before its padding, so the white pill
                    // surrounds the icon and text.
                    Row(modifier = Modifier.background(Color.White, RoundedCornerShape(10.dp)).padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        // The warning glyph and chip text are drawn as two Texts with different
                        // colours.
                        Text("⚠", fontSize = 11.sp, color = ShareColors.sunriseAccent)
                        // The chip text is fixed and does not depend on the data.
                        Text("不必勉强起早", fontSize = 11.sp, color = ShareColors.sunriseChipText, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 4.dp))
                    }
                }
                // The 16dp top padding separates the score circle from the logo row.
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = shareCardPad).padding(top = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // A 50dp radius on a 100dp box makes both the fill and the 4dp border a full
                    // circle. This card draws a static circle, not a progress ring.
                    Box(modifier = Modifier.size(100.dp).background(ShareColors.sunriseLowRingFill, RoundedCornerShape(50.dp)).border(4.dp, ShareColors.sunriseLowRingBorder, RoundedCornerShape(50.dp)), contentAlignment = Alignment.Center) {
                        // The rounded score and the "分" unit stack at the centre of the circle.
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            // The score is rounded with roundToInt, as on the prediction card.
                            Text("${data.score.roundToInt()}", fontWeight = FontWeight.Bold, fontSize = 36.sp, color = ShareColors.textPrimary)
                            // The unit text sits under the number.
                            Text("分", fontSize = 10.sp, color = ShareColors.textSecondary)
                        }
                    }
                    // The weight gives the name and time all the width left beside the 100dp
                    // circle.
                    Column(modifier = Modifier.weight(1f).padding(start = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // Names longer than two lines are cut with an ellipsis to fit the fixed
                        // header.
                        Text(data.locationName, fontWeight = FontWeight.Bold, color = Color.White, fontSize = 22.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // The sunrise time is appended only when present, so a dateTime D with a
                        // sunriseTime of "05:42" prints "D · 日出 05:42", and an empty sunriseTime
                        // prints D alone.
                        Text(if (data.sunriseTime.isNotEmpty()) "${data.dateTime} · 日出 ${data.sunriseTime}" else data.dateTime, color = Color(0xB3FFFFFF), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                    }
                }
            }
        }
        // 结论条
        Row(modifier = Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(ShareColors.sunriseLowVerdictFrom, ShareColors.sunriseLowHeadMid))).padding(horizontal = shareCardPad, vertical = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The weighted column takes the whole verdict bar width so the sub-text wraps inside
            // it.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The title is the larger line in the verdict bar.
                Text(data.verdictTitle, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                // verdictSub sits 6dp below the title.
                Text(data.verdictSub, color = Color(0xCCFFFFFF), fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }
        // 约束因子
        Column(modifier = Modifier.fillMaxWidth().background(ShareColors.cardBg).padding(horizontal = shareCardPad).padding(top = 16.dp, bottom = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The section title comes from the data rather than being fixed text.
            Text(data.constraintTitle, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = ShareColors.textPrimary)
            // Padding before the background puts 8dp above the tinted box, and the inner padding
            // of 10dp and 8dp spaces the headline within it.
            Text(data.constraintHeadline, color = ShareColors.danger, fontSize = 12.sp, fontWeight = FontWeight.Medium, modifier = Modifier.fillMaxWidth().padding(top = 8.dp).background(ShareColors.constraintHeadBg, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 8.dp))
            // Each constraint factor becomes one row of icon tile plus text, drawn in list order
            // with 10dp above and below.
            data.constraintFactors.forEach { f ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The icon is centred in a 40dp rounded tile.
                    Box(modifier = Modifier.size(40.dp).background(ShareColors.factorIconBg, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) { Text(f.icon, fontSize = 18.sp) }
                    // The weight lets the factor text wrap in the width beside the tile.
                    Column(modifier = Modifier.weight(1f).padding(start = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The factor text uses the primary colour and medium weight.
                        Text(f.text, color = ShareColors.textPrimary, fontWeight = FontWeight.Medium, fontSize = 12.sp)
                        // The metric badge is drawn only when metric is non-empty, so factors
                        // without a figure show just their text.
                        if (f.metric.isNotEmpty()) Text(f.metric, color = ShareColors.danger, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp).background(ShareColors.factorIconBg, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
                    }
                }
            }
        }
        // 环境速览
        Column(modifier = Modifier.fillMaxWidth().background(ShareColors.cardBg).padding(horizontal = shareCardPad, vertical = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The heading pairs a section bar in the secondary text colour with the title.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The bar colour here differs from the accent used by the prediction brief.
                ShareSectionBar(ShareColors.textSecondary)
                // The title is fixed text.
                Text("环境数据速览", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = ShareColors.textPrimary, modifier = Modifier.padding(start = 6.dp))
            }
            // Three cells with weight 1f split the row into equal thirds, and the second row below
            // uses the same split so the columns line up.
            Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The clarity level is computed from clarityScore with the thresholds 80, 60 and
                // 40. scoreColorValue is called twice, once for the value colour and once for the
                // badge background, so both come from the same score.
                ShareMetricCell("${data.clarityScore.roundToInt()}", "近地通透", ShareDataBuilder.metricLevel(data.clarityScore, Triple(80.0, 60.0, 40.0)), Color(ShareDataBuilder.scoreColorValue(data.clarityScore)), badgeBgOf(ShareDataBuilder.scoreColorValue(data.clarityScore)), Modifier.weight(1f))
                // The PM2.5 value is rounded for display, while the level and colour helpers
                // receive the unrounded value.
                ShareMetricCell("${data.pm25.roundToInt()}", "PM2.5", pm25Level(data.pm25), Color(pm25Color(data.pm25)), badgeBgOf(pm25Color(data.pm25)), Modifier.weight(1f))
                // Humidity is shown rounded with a percent sign, and its level and colour helpers
                // get the raw value.
                ShareMetricCell("${data.humidity.roundToInt()}%", "相对湿度", humidityLevel(data.humidity), Color(humidityColor(data.humidity)), badgeBgOf(humidityColor(data.humidity)), Modifier.weight(1f))
            }
            // The second metric row has no top padding, so it sits directly under the first.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The aerosol optical depth is formatted with round2, while the level and colour
                // use the raw value.
                ShareMetricCell("${ShareDataBuilder.round2(data.aod)}", "光学厚度", aodLevel(data.aod), Color(aodColor(data.aod)), badgeBgOf(aodColor(data.aod)), Modifier.weight(1f))
                // The dew-point spread is formatted with decimal1 and a ℃ suffix.
                ShareMetricCell("${ShareDataBuilder.decimal1(data.dewPointSpread)}℃", "露点差", dewPointLevel(data.dewPointSpread), Color(dewPointColor(data.dewPointSpread)), badgeBgOf(dewPointColor(data.dewPointSpread)), Modifier.weight(1f))
                // Wind is judged inline: a windScale below 5 gives "优" and the first colour, and 5
                // or more gives "差" and the second, so 4 shows 优 and 5 shows 差.
                ShareMetricCell("${data.windScale}级", "风力", if (data.windScale < 5) "优" else "差", Color(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74C5E), badgeBgOf(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74C5E), Modifier.weight(1f))
            }
        }
        // 风险提示
        if (data.riskItems.isNotEmpty()) {
            // Padding applied before the background insets the gradient panel from the card edges
            // by shareCardPad and leaves 24dp above it (16 + 8) and 16dp below. The trailing
            // padding(16.dp) is the inner spacing around the text.
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = shareCardPad, vertical = 16.dp).padding(top = 8.dp).background(Brush.linearGradient(listOf(ShareColors.riskPanelFrom, ShareColors.riskPanelTo))).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The panel title is fixed text in its own colour.
                Text("🥶 晨间风险提示", color = Color(0xFF2D7DB5), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Each risk item becomes a rounded row, and warn picks the warning background.
                data.riskItems.forEach { r ->
                    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp).background(if (r.warn) ShareColors.riskItemWarnBg else ShareColors.riskItemBg, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // The item's icon comes first in the row.
                        Text(r.icon, fontSize = 12.sp)
                        // The text sits 6dp after the icon.
                        Text(r.text, color = ShareColors.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(start = 6.dp))
                    }
                }
            }
        }
        // 换个计划
        Column(modifier = Modifier.fillMaxWidth().background(ShareColors.cardBg).padding(horizontal = shareCardPad).padding(top = 16.dp, bottom = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The section title is fixed text.
            Text("💡 换个计划", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = ShareColors.textPrimary)
            // Plan items are drawn in list order; an empty list leaves just the title.
            data.planItems.forEach { it ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The icon sits to the left of the title and description column.
                    Text(it.icon, fontSize = 16.sp)
                    // The weight lets the title and description wrap beside the icon.
                    Column(modifier = Modifier.weight(1f).padding(start = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The title is the first line of the plan item.
                        Text(it.title, color = ShareColors.textPrimary, fontWeight = FontWeight.Medium, fontSize = 12.sp)
                        // The description sits 2dp under the title.
                        Text(it.desc, color = ShareColors.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
                    }
                }
            }
        }
        // The footer follows the plan section directly, with no extra spacing added here.
        ShareBrandFooter(data.brand)
    }
}
