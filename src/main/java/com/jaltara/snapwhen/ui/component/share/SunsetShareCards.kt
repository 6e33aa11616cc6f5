/*
 * Renders three fixed-width share cards: a photo-led shooting-conditions card and a low-score
 * warning card, both from ShootingShareData, and a sunset prediction card from
 * PredictionShareData. Each card is one Column whose sections stack top to bottom and end in
 * ShareBrandFooter. Sizes, colours and building blocks such as ShareMetricCell, ShareRing and
 * ShareSectionBar come from outside this file. The public threshold helpers turn a reading into a
 * tier label and an ARGB Long, and badgeBgOf turns that same Long into a faint badge tint. Nothing
 * is kept between calls, so each card depends only on the data passed in.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.text.TextStyle

/** 日落拍摄分享卡：头图、环境指标、云层分布、拍摄贴士与品牌区 */
@Composable
fun ShootingShareCard(data: ShootingShareData, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, and the card's width, background and clip
    // are added after it. The background uses the rounded shape, and the clip uses the same shape.
    // The clip is what crops the edge-to-edge hero image at the top corners, because a shaped
    // background only shapes its own fill, not the children drawn over it.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header takes a fixed caption, so every shooting card carries the same title
        // regardless of data.
        ShareBrandHeader("日落拍摄 · 环境简报")

        // ---------- 实拍头图 + 标题 overlay ----------
        Box(modifier = Modifier.fillMaxWidth().height(360.dp), contentAlignment = Alignment.TopStart) {
            // Copying the bitmap to a local lets the null check below smart-cast it for the Image
            // call.
            val photo = data.photoBitmap
            // With a bitmap, Crop fills the whole 360dp box, keeping the aspect ratio and trimming
            // any overflow. With no bitmap, a five-stop vertical gradient fills the same area.
            // Either way the scrim and white title text are drawn over a full background.
            if (photo != null) {
                androidx.compose.foundation.Image(
                    bitmap = photo,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop
                )
            } else {
                // 缺图兜底：晚霞渐变
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to Color(0xFF233163),
                            0.32f to Color(0xFF5B4E97),
                            0.66f to Color(0xFFC96A4E),
                            0.86f to Color(0xFFF28C38),
                            1f to Color(0xFFFFC07A)
                        )
                    )
                )
            }
            // 底部黑色渐变遮罩，让白字可读（从透明到 80%黑）
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0.40f to Color.Transparent,
                        1.00f to Color(0xCC000000)
                    )
                )
            )
            // 标题 overlay
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = shareCardPad, end = shareCardPad, bottom = 20.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // 地点
                Text(
                    data.locationName, color = Color.White, fontSize = 21.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // 日期
                Text(
                    data.dateTime, modifier = Modifier.padding(top = 4.dp),
                    color = Color(0xCCFFFFFF), fontSize = 13.sp
                )
                // 数据胶囊：通透 / PM2.5 / 湿度
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Chip values pass through round2 and are shown as text. Only humidity gets a
                    // percent sign. Each chip is single-line with ellipsis, so a long value is cut
                    // off rather than pushing the row to wrap.
                    HeroChip("通透 ${ShareDataBuilder.round2(data.clarityScore)}")
                    HeroChip("PM2.5 ${ShareDataBuilder.round2(data.pm25)}")
                    HeroChip("湿度 ${ShareDataBuilder.round2(data.humidity)}%")
                }
            }
        }

        // ---------- 环境指标 ----------
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(ShareColors.cardBg)
            .padding(horizontal = shareCardPad, vertical = 16.dp)) {
            // The section title is an accent bar plus a bold label, with 6dp between them.
            Row(verticalAlignment = Alignment.CenterVertically) {
                ShareSectionBar(ShareColors.sunsetHeadFrom)
                Text("环境指标", modifier = Modifier.padding(start = 6.dp),
                    color = ShareColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // Every cell in this grid has weight(1f), so the three cells split the row into equal
            // thirds whatever their text length. Clarity's level comes from metricLevel with the
            // thresholds Triple(80.0, 60.0, 40.0). Its text colour and badge both come from
            // scoreColorValue of the same score, so all three agree.
            Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                ShareMetricCell(
                    value = data.clarityScore.roundToInt().toString(),
                    label = "通透性",
                    level = ShareDataBuilder.metricLevel(data.clarityScore, Triple(80.0, 60.0, 40.0)),
                    color = Color(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    badgeBg = badgeBgOf(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    modifier = Modifier.weight(1f)
                )
                // Label, colour and badge all derive from the same pm25 value. For example, 52.4
                // shows "52", gets the second-tier label and colour, and gets a badge with the
                // same RGB at alpha 0x20.
                ShareMetricCell(
                    value = data.pm25.roundToInt().toString(), label = "PM2.5",
                    level = pm25Level(data.pm25),
                    color = Color(pm25Color(data.pm25)),
                    badgeBg = badgeBgOf(pm25Color(data.pm25)),
                    modifier = Modifier.weight(1f)
                )
                // Humidity is the only cell in this row printed through round2 instead of
                // roundToInt. It keeps the same form as the hero chip, with a trailing percent
                // sign.
                ShareMetricCell(
                    value = "${ShareDataBuilder.round2(data.humidity)}%", label = "湿度",
                    level = humidityLevel(data.humidity),
                    color = Color(humidityColor(data.humidity)),
                    badgeBg = badgeBgOf(humidityColor(data.humidity)),
                    modifier = Modifier.weight(1f)
                )
            }
            // This second row has no top padding. The 12dp gap above the first row only separates
            // the grid from the section title.
            Row(modifier = Modifier.fillMaxWidth()) {
                // AOD goes through round2 rather than roundToInt. With roundToInt, every value
                // from 0.5 up to just under 1.5 would print as "1" and hide which side of the 0.5
                // and 1.0 tier cut points it sits on.
                ShareMetricCell(
                    value = ShareDataBuilder.round2(data.aod).toString(), label = "光学厚度",
                    level = aodLevel(data.aod),
                    color = Color(aodColor(data.aod)),
                    badgeBg = badgeBgOf(aodColor(data.aod)),
                    modifier = Modifier.weight(1f)
                )
                // Glare uses an inline two-tier rule: below 70.0 is 优, and 70.0 and above is 良.
                // For example, 69.9 gives 优 and 70.0 gives 良. The colour literal is repeated for
                // the text colour and for badgeBgOf, so changing one without the other makes the
                // badge disagree with the text.
                ShareMetricCell(
                    value = data.glareScore.roundToInt().toString(), label = "刺眼度",
                    level = if (data.glareScore < 70.0) "优" else "良",
                    color = Color(if (data.glareScore < 70.0) 0xFF1E8E54 else 0xFFC47E00),
                    badgeBg = badgeBgOf(if (data.glareScore < 70.0) 0xFF1E8E54 else 0xFFC47E00),
                    modifier = Modifier.weight(1f)
                )
                // Wind uses a strict less-than-5 test: scale 4 is 优 and scale 5 is 差. The same
                // colour literal again feeds both the text colour and the badge.
                ShareMetricCell(
                    value = "${data.windScale}级", label = "风力",
                    level = if (data.windScale < 5) "优" else "差",
                    color = Color(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74C5E),
                    badgeBg = badgeBgOf(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74C5E),
                    modifier = Modifier.weight(1f)
                )
            }
            // 云层分布：100dp 环 + 右侧图例
            Text("云层分布", modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
                color = ShareColors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            // The ring has a fixed 100dp width, and the legend column takes whatever width is
            // left.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The three layer percentages are added and then capped at 100. For example, 60 +
                // 50 + 20 = 130 is shown as 100, so the ring never passes a full circle. There is
                // no lower bound, so a negative sum is passed through unchanged.
                val total = (data.clouds.high + data.clouds.mid + data.clouds.low).coerceAtMost(100.0)
                // The total arc is drawn in cloudHigh, the same colour as the high-cloud legend
                // dot below.
                ShareRing(
                    value = total, size = 100.dp,
                    color = ShareColors.cloudHigh, trackColor = ShareColors.cloudTrack,
                    strokeWidth = 12.dp
                ) {
                    // The centre content is placed inside the ring by ShareRing's trailing content
                    // lambda.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The capped total goes through round2 and then roundToInt, so the centre
                        // always shows a whole percent. For example, a total of 45.6 reads "46%".
                        Text("${ShareDataBuilder.round2(total).roundToInt()}%", color = ShareColors.textPrimary,
                            fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("云覆盖", color = ShareColors.textSecondary, fontSize = 8.sp)
                    }
                }
                // The 20dp start padding sits inside the weighted area, so the gap between ring
                // and legend stays fixed at any card width.
                Column(
                    modifier = Modifier.weight(1f).padding(start = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The legend shows each layer's raw value, not the capped total. With 60/50/20
                    // the legend still lists all three values even though the ring reads 100%.
                    CloudLegendRow("高云", data.clouds.high, ShareColors.cloudHigh)
                    CloudLegendRow("中云", data.clouds.mid, ShareColors.cloudMid)
                    CloudLegendRow("低云", data.clouds.low, ShareColors.cloudLow)
                }
            }
        }

        // ---------- 拍摄贴士（暖渐变）----------
        if (data.tips.isNotEmpty()) {
            // The 8dp top padding comes before the background. This leaves a strip of the outer
            // column's pageBg between the metrics section and the gradient. The later padding then
            // insets the content inside the gradient.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(Brush.verticalGradient(listOf(ShareColors.tipsFrom, ShareColors.tipsTo)))
                    .padding(horizontal = shareCardPad, vertical = 16.dp)
            ) {
                // The heading colour is a literal here, not a ShareColors entry, so theme changes
                // to ShareColors do not reach it.
                Text("\uD83D\uDCF8 今晚拍摄贴士", color = Color(0xFFD96A10), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // There is one row per tip, in list order. The enclosing isNotEmpty check drops
                // the whole section, heading included, when there are no tips.
                for (tip in data.tips) {
                    Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.Top) {
                        // A 6dp box with a 3dp corner radius is a circle. The Row aligns to Top
                        // and the dot has 6dp of top padding, so on a tip that wraps to several
                        // lines the bullet stays beside the first line.
                        Box(modifier = Modifier.padding(top = 6.dp).size(6.dp)
                            .background(ShareColors.sunsetHeadFrom, RoundedCornerShape(3.dp)))
                        // Tip text wraps freely with no line limit, so a long tip makes the card
                        // taller instead of being cut off.
                        Text(tip, modifier = Modifier.padding(start = 8.dp),
                            color = Color(0xFF5E4A33), fontSize = 12.sp)
                    }
                }
            }
        }

        // ---------- 底部品牌区 ----------
        ShareBrandFooter(data.brand)
    }
}

/** 拍摄卡头图白胶囊 */
@Composable
private fun HeroChip(text: String) {
    // The chip is clipped before its fill is drawn. The fill is white at 16% alpha, so the photo
    // or fallback gradient shows through the chip.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.16f))
            .padding(horizontal = 9.dp, vertical = 5.dp)
    ) {
        // With softWrap false and maxLines 1, the text never breaks onto a second line. Anything
        // too wide for the chip ends in an ellipsis.
        Text(
            text,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** 云层图例行（类型 · 百分比，彩色圆点） */
@Composable
private fun CloudLegendRow(label: String, value: Double, color: Color) {
    // The dot and text are centred vertically against each other, so the 8dp dot lines up with the
    // 12sp label.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Shadow comes before background, and both use the same 4dp radius on an 8dp box. The
        // elevation shadow and the colour fill therefore trace the same circle.
        Box(
            modifier = Modifier
                .size(8.dp)
                .shadow(elevation = 2.dp, shape = RoundedCornerShape(4.dp))
                .background(color, RoundedCornerShape(4.dp))
        )
        // The row text is the label, a middle dot, the round2 value and a percent sign, all in the
        // secondary text colour whatever the dot colour is.
        Text(
            "$label · ${ShareDataBuilder.round2(value)}%",
            modifier = Modifier.padding(start = 7.dp),
            color = ShareColors.textSecondary, fontSize = 12.sp
        )
    }
}

/** PM2.5 色值：<35 绿 / <75 橙 / ≥75 红 */
fun pm25Color(value: Double): Long = when {
    // The branches are tested in order and the first match wins. For example, 34.9 takes the first
    // colour, 35.0 the second, and 75.0 the third. NaN fails both comparisons and falls to the
    // else branch.
    value < 35 -> 0xFF4CAF50
    value < 75 -> 0xFFFF9800
    else -> 0xFFF44336
}

/** PM2.5 等级中文短词 */
fun pm25Level(value: Double): String = when {
    // The cut points match pm25Color exactly, so a reading's label and colour always name the same
    // tier. If one set of thresholds is edited, the other must be edited too.
    value < 35 -> "达标"
    value < 75 -> "轻度"
    else -> "中度"
}

/** 湿度色值：40~70 舒适绿 / 其余橙 */
fun humidityColor(value: Double): Long = if (value in 40.0..70.0) 0xFF4CAF50 else 0xFFFF9800

/**
 * This uses the same closed range 40.0..70.0 as humidityColor, with both ends included. So 40.0
 * and 70.0 are 舒适, while 39.9 and 70.1 are 待提升. NaN is outside the range and also gets 待提升.
 */
fun humidityLevel(value: Double): String = if (value in 40.0..70.0) "舒适" else "待提升"

/** AOD 色值：≤0.5 绿 / ≤1 橙 / 其余红 */
fun aodColor(value: Double): Long = when { value <= 0.5 -> 0xFF4CAF50; value <= 1.0 -> 0xFFFF9800; else -> 0xFFF44336 }

/**
 * The <= cut points match aodColor. For example, 0.5 is 优, 0.51 and 1.0 are 良, and 1.01 is 中. NaN
 * fails both tests and lands in 中.
 */
fun aodLevel(value: Double): String = when { value <= 0.5 -> "优"; value <= 1.0 -> "良"; else -> "中" }


/**
 * Renders ShootingShareData as a warning layout with no photo: a gradient head with a score
 * circle, a fixed verdict, the list of constraint factors, the same six-metric grid as the
 * shooting card, and the footer. It does not read data.score to decide anything. The verdict and
 * the 不建议拍摄 pill are the same whatever the score.
 */
@Composable
fun LowScoreShareCard(
    data: ShootingShareData,
    modifier: Modifier = Modifier
) {
    // The same rounded background plus clip as the shooting card keeps the head gradient inside
    // the outer corners.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius))
    ) {
        // 头部：渐变背景 + 品牌行 + 分数与地点
        Box(modifier = Modifier.fillMaxWidth().height(170.dp)) {
            // Box children are drawn in order, so this gradient is painted first and the brand row
            // and score content in the Column below are drawn over it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            colorStops = arrayOf(
                                0f to ShareColors.lowScoreHeadFrom,
                                0.5f to ShareColors.lowScoreHeadMid,
                                1f to ShareColors.lowScoreHeadTo
                            )
                        )
                    )
            )
            // The content column fills the 170dp head. It has no top padding, so the brand row
            // starts at the head's top edge.
            Column(modifier = Modifier.fillMaxSize()) {
                // The brand row holds the logo and product name on the left and the warning pill
                // on the right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = shareCardPad),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The logo is passed an explicit corner radius here; the prediction card's
                    // logo call passes only a size.
                    ShareAppLogo(size = 28.dp, cornerRadius = 6.dp)
                    Text(
                        "Snapwhen",
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The weighted Spacer takes all free width, which pushes the warning pill to
                    // the row's end.
                    Spacer(Modifier.weight(1f))
                    // The background is applied before padding, so the white rounded fill also
                    // covers the 8dp by 4dp padding around the icon and text.
                    Row(
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(10.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("⚠", color = Color(0xFFFFCB1F), fontSize = 11.sp)
                        Text(
                            "不建议拍摄",
                            modifier = Modifier.padding(start = 4.dp),
                            color = Color(0xFFE74D5E),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                // The second padding call adds 16dp above this row, which separates the score and
                // location from the brand row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = shareCardPad)
                        .padding(top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 分数圆环
                    Box(
                        modifier = Modifier
                            .size(100.dp)
                            .background(ShareColors.lowScoreRingFill, RoundedCornerShape(50.dp))
                            .border(4.dp, ShareColors.lowScoreRingBorder, RoundedCornerShape(50.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The enclosing 100dp box with a 50dp corner radius is a circle, and its
                        // 4dp border is drawn over the fill. The score is shown with roundToInt,
                        // so 38.5 reads "39".
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                data.score.roundToInt().toString(),
                                color = ShareColors.textPrimary,
                                fontSize = 36.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text("分", color = ShareColors.textPrimary, fontSize = 10.sp)
                        }
                    }
                    // The weight gives the location column all width left after the 100dp circle.
                    // The location name may take two lines before it ends in an ellipsis.
                    Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
                        Text(
                            data.locationName,
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        // The date is white at partial alpha, which sets it below the bold
                        // location name.
                        Text(
                            data.dateTime,
                            modifier = Modifier.padding(top = 4.dp),
                            color = Color(0xB3FFFFFF),
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }

        // verdict
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.linearGradient(
                        colors = listOf(ShareColors.lowScoreVerdictFrom, ShareColors.lowScoreVerdictTo)
                    )
                )
                .padding(horizontal = shareCardPad, vertical = 16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The weighted column fills the verdict band. Its two texts are fixed strings that do
            // not depend on data.
            Column(modifier = Modifier.weight(1f)) {
                // The headline is always the same sentence, so this band reads identically on
                // every low-score card.
                Text(
                    text = "今晚不建议外出拍摄",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The subtitle is also fixed and sits 6dp below the headline.
                Text(
                    text = "综合评分较低，拍摄条件不佳",
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color(0xCCFFFFFF),
                    fontSize = 11.sp
                )
            }
        }

        // 拍摄约束因子（danger 颜色文字）
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ShareColors.cardBg)
                .padding(horizontal = shareCardPad)
                .padding(top = 16.dp, bottom = 8.dp)
        ) {
            // The heading is shown even when constraintFactors is empty, in which case the section
            // has only this title.
            Text(
                "主要扣分项",
                color = ShareColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // There is one row per factor, in list order. Each has a 40dp rounded icon tile and a
            // text column that takes the remaining width.
            data.constraintFactors.forEach { factor ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(ShareColors.factorIconBg, RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon is a string drawn as 18sp text, centred in the tile.
                        Text(factor.icon, fontSize = 18.sp)
                    }
                    // The weight lets the factor text wrap inside the space beside the tile
                    // instead of overflowing the card.
                    Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                        Text(
                            factor.text,
                            color = ShareColors.textPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // The metric chip is drawn only when the metric text is non-empty, so a
                        // factor without a metric shows no empty pill. Its background comes before
                        // the inner padding, so the tint surrounds the text.
                        if (factor.metric.isNotEmpty()) {
                            Text(
                                factor.metric,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .background(ShareColors.factorIconBg, RoundedCornerShape(4.dp))
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                color = ShareColors.danger,
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            }
        }

        // 环境 6 宫格（分两行，每行 3 格）
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ShareColors.cardBg)
                .padding(horizontal = shareCardPad, vertical = 16.dp)
        ) {
            // This section bar uses the secondary text colour, while the shooting card's bar uses
            // sunsetHeadFrom.
            Row(verticalAlignment = Alignment.CenterVertically) {
                ShareSectionBar(ShareColors.textSecondary)
                Text(
                    "环境数据速览",
                    modifier = Modifier.padding(start = 6.dp),
                    color = ShareColors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // This row repeats the shooting card's clarity, PM2.5 and humidity cells with
            // positional arguments. Each cell is weighted 1, giving equal thirds.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The clarity value is printed with roundToInt. Its level, colour and badge use
                // metricLevel with Triple(80.0, 60.0, 40.0) and scoreColorValue, as on the
                // shooting card.
                ShareMetricCell("${data.clarityScore.roundToInt()}", "通透性",
                    ShareDataBuilder.metricLevel(data.clarityScore, Triple(80.0, 60.0, 40.0)),
                    Color(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    badgeBgOf(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    modifier = Modifier.weight(1f))
                // The PM2.5 label, text colour and badge tint all come from the same pm25 reading.
                ShareMetricCell("${data.pm25.roundToInt()}", "PM2.5", pm25Level(data.pm25),
                    Color(pm25Color(data.pm25)), badgeBgOf(pm25Color(data.pm25)), Modifier.weight(1f))
                // Humidity is printed through round2 with a percent sign. Its tier comes from the
                // inclusive 40.0..70.0 range.
                ShareMetricCell("${ShareDataBuilder.round2(data.humidity)}%", "湿度", humidityLevel(data.humidity),
                    Color(humidityColor(data.humidity)), badgeBgOf(humidityColor(data.humidity)), Modifier.weight(1f))
            }
            // The second grid row has no top padding and sits directly under the first.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // AOD is printed through round2, so fractional readings near the 0.5 and 1.0 cut
                // points stay readable.
                ShareMetricCell("${ShareDataBuilder.round2(data.aod)}", "光学厚度", aodLevel(data.aod),
                    Color(aodColor(data.aod)), badgeBgOf(aodColor(data.aod)), Modifier.weight(1f))
                // 刺眼度
                ShareMetricCell(
                    "${data.glareScore.roundToInt()}", "刺眼度",
                    if (data.glareScore < 70.0) "优" else "良",
                    Color(if (data.glareScore < 70.0) 0xFF1E8E54 else 0xFFC47E00),
                    badgeBgOf(if (data.glareScore < 70.0) 0xFF1E8E54 else 0xFFC47E00),
                    Modifier.weight(1f)
                )
                // 风力
                ShareMetricCell(
                    "${data.windScale}级",
                    "风力",
                    if (data.windScale < 5) "优" else "差",
                    Color(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74D5E),
                    badgeBgOf(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74D5E),
                    Modifier.weight(1f)
                )
            }
        }

        // The footer closes the card with the same brand data as the other cards.
        ShareBrandFooter(brand = data.brand)
    }
}


/** 子指标环：百分比 + 标签 + 进度环 */
@Composable
private fun SubMetricRing(value: Double, label: String, color: Color) {
    // The value is shown as a whole percent with roundToInt, then the label, then a 50dp disc. The
    // disc is filled with cloudTrack, and the ring on it uses a transparent track, so the filled
    // disc itself works as the ring's track. The label text also uses cloudTrack.
    Column(
        modifier = Modifier.padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value.roundToInt().toString() + "%",
            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = color)
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            style = TextStyle(fontSize = 10.sp, color = ShareColors.cloudTrack)
        )
        // The 25dp radius on a 50dp box makes the disc a full circle, matching the ring drawn on
        // it.
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .size(50.dp)
                .background(ShareColors.cloudTrack, RoundedCornerShape(25.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The empty content lambda leaves the ring's centre blank. The percentage is already
            // shown as text above.
            ShareRing(value, 50.dp, color, Color.Transparent, 4.dp) {}
        }
    }
}
/**
 * Renders PredictionShareData as a header with the brand and score ring, a sunset briefing card, a
 * scene-suitability card and the footer. The tags and the recommended-location block appear only
 * when their data is present.
 */
@Composable
fun PredictionShareCard(data: PredictionShareData, modifier: Modifier = Modifier) {
    // The outer rounded background and clip match the other two cards, so all three share the same
    // outline.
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
            // The brand row gets 22dp of top padding inside the header gradient. There is no
            // horizontal inset beyond shareCardPad.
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

            // The score row gets 22dp of bottom padding, which ends the gradient header below the
            // ring.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = shareCardPad, vertical = 0.dp)
                    .padding(bottom = 22.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The box is the same 110dp as the ring, so the ring fills it exactly and centres
                // within it.
                Box(modifier = Modifier.size(110.dp), contentAlignment = Alignment.Center) {
                    // The white arc's length follows data.score. A transparent track means only
                    // the arc shows against the header gradient.
                    ShareRing(
                        value = data.score,
                        size = 110.dp,
                        color = Color.White,
                        trackColor = Color.Transparent,
                        strokeWidth = 8.dp
                    ) {
                        // An 85dp disc with a 42.5dp radius is a circle. It leaves (110 − 85) / 2
                        // = 12.5dp on each side, enough to clear the 8dp stroke.
                        Box(
                            modifier = Modifier
                                .size(85.dp)
                                .background(
                                    ShareColors.sunsetRingCore,
                                    RoundedCornerShape(42.5.dp)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // The score is shown with roundToInt, so 86.5 reads "87".
                            Text(
                                text = data.score.roundToInt().toString(),
                                color = Color.White,
                                fontSize = 42.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }


                // The weighted column takes the width left after the 110dp ring and 16dp gap. The
                // location name may use up to three lines.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = data.locationName,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                    // The date is shown as given in data.date, with no formatting here.
                    Text(
                        text = data.date,
                        modifier = Modifier.padding(top = 4.dp),
                        color = Color(0xD9FFFFFF),
                        fontSize = 13.sp
                    )
                    // Each tag is drawn only if its text is non-empty. When both are empty, the
                    // Row is still laid out and keeps its 9dp top padding.
                    Row(
                        modifier = Modifier.padding(top = 9.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(7.dp)
                    ) {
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
            // The title row is an accent bar and a bold label, the same pattern as the shooting
            // card's section title.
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
            // Centring the 180dp ring in a full-width box places it in the middle of the briefing
            // card.
            Box(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The big ring is driven by sunsetProbability. Its centre text shows the same
                // value through round2.
                ShareRing(
                    value = data.sunsetProbability,
                    size = 180.dp,
                    color = ShareColors.sunsetHeadFrom,
                    trackColor = ShareColors.cloudTrack,
                    strokeWidth = 16.dp
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The percentage is printed through round2 and is not rounded to an
                        // integer here, unlike the sub-rings below.
                        Text(
                            text = "${ShareDataBuilder.round2(data.sunsetProbability)}%",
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
            // SpaceEvenly places equal gaps before, between and after the three sub-rings.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // All three sub-values are derived from sunsetProbability alone by fixed offsets:
                // +5 capped at 100, −15 floored at 0, and −5 floored at 0. For example, 72 gives
                // 77/57/67, 97 gives 100/82/92, and 10 gives 15/0/5.
                SubMetricRing(
                    (data.sunsetProbability + 5).coerceAtMost(100.0),
                    "云层条件",
                    ShareColors.success
                )
                // The −15 offset is floored at 0, so any probability of 15 or less shows 0%.
                SubMetricRing(
                    (data.sunsetProbability - 15).coerceAtLeast(0.0),
                    "PM2.5散射", ShareColors.sunsetHeadFrom
                )
                // The −5 offset is floored at 0, so any probability of 5 or less shows 0%.
                SubMetricRing(
                    (data.sunsetProbability - 5).coerceAtLeast(0.0),
                    "能见度", ShareColors.cloudHigh
                )
            }


            // burnLevel feeds both the row's level input and the "x/5" text, so the drawn level
            // and the printed number match.
            ShareIntensityRow(
                emoji = "🔥",
                level = data.burnLevel,
                activeColor = Color(0xFFFF6B35),
                text = "烧天强度 ${data.burnLevel}/5 · 预计持续 ${data.burnDurationText}",
                modifier = Modifier.padding(top = 14.dp)
            )

            // 主要颜色 胶囊池
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The label's 7dp end padding matches the arrow padding, so spacing is even across
                // the whole colour chain.
                Text(
                    text = "主要颜色",
                    modifier = Modifier.padding(end = 7.dp),
                    color = ShareColors.textSecondary,
                    fontSize = 12.sp
                )
                // An arrow is drawn before every chip except the first, so n colours produce n − 1
                // arrows. An empty list leaves only the label.
                data.primaryColors.forEachIndexed { index, color ->
                    if (index > 0) Text(
                        text = "→",
                        modifier = Modifier.padding(horizontal = 7.dp),
                        color = ShareColors.textTertiary,
                        fontSize = 12.sp
                    )
                    // Each chip receives the colour's name and hex string as they are stored in
                    // the data.
                    ShareColorChip(name = color.name, hex = color.hex)
                }
            }

            // 推荐观赏地
            data.recommendLocation?.let { recommend ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .height(IntrinsicSize.Min)
                        .background(ShareColors.recommendBg, RoundedCornerShape(8.dp))
                        .clip(RoundedCornerShape(8.dp)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The parent Row's height is IntrinsicSize.Min, so the Row first measures its
                    // children's minimal intrinsic height. fillMaxHeight then stretches this 3dp
                    // accent bar to exactly the height of the text column.
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .fillMaxHeight()
                            .background(ShareColors.sunsetHeadFrom)
                    )
                    // The weight lets the text column take all width beside the bar, with 12dp
                    // inset on every side.
                    Column(
                        modifier = Modifier.weight(1f).padding(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The name has weight 1, which pushes the score to the row's end. A long
                        // name wraps within its own share instead of overlapping the score.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = recommend.name,
                                modifier = Modifier.weight(1f),
                                color = ShareColors.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The recommendation score is shown with roundToInt and the 分 suffix,
                            // so 88.4 reads "88分".
                            Text(
                                text = "${recommend.score.roundToInt()}分",
                                color = ShareColors.sunsetInk,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The reason text has no line limit and wraps freely, growing the block's
                        // height.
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
            // The section head takes a title, a hint and the accent colour cloudHigh.
            ShareSectionHead(
                "四大拍摄场景适配度", "分数越高越适合", ShareColors.cloudHigh
            )
            // Every scene row, the last one included, is passed showDivider = true.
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
    // The background and border share the same 12dp shape, and the padding comes last. The text is
    // therefore inset 10dp by 3dp inside both the tint and the outline.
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


/** 根据主色生成浅色背景（保留 RGB，透明度 0x20）。 */
internal fun badgeBgOf(argb: Long): Color {
    // The colour is split into its 8-bit channels. For example, 0xFF4CAF50 gives r = 0x4C, g =
    // 0xAF and b = 0x50. The original alpha byte is dropped.
    val r = ((argb shr 16) and 0xFF).toInt()
    val g = ((argb shr 8) and 0xFF).toInt()
    val b = (argb and 0xFF).toInt()
    // The channels are recombined under a fixed alpha of 0x20, so the example becomes 0x204CAF50.
    // This is the same hue at about an eighth of full opacity, whatever alpha the input had.
    return Color(
        ((0x20 shl 24) or (r shl 16) or (g shl 8) or b).toLong()
    )
}
