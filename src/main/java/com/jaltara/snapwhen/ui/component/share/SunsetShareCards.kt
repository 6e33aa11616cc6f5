package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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

/** 日落拍摄分享卡：头图、环境指标、云层分布、拍摄贴士与品牌区 */
@Composable
fun ShootingShareCard(data: ShootingShareData, modifier: Modifier = Modifier) {
    // The background is drawn with the rounded shape, and the clip after it trims the children
    // (the full-bleed header image) to the same corners.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ShareBrandHeader("日落拍摄 · 环境简报")

        // ---------- 实拍头图 + 标题 overlay ----------
        Box(modifier = Modifier.fillMaxWidth().height(360.dp), contentAlignment = Alignment.TopStart) {
            // Children of this Box are stacked in order: photo or fallback gradient first, then
            // the dark mask, then the title text on top. The local val lets the nullable bitmap be
            // smart-cast for the Image call.
            val photo = data.photoBitmap
            if (photo != null) {
                // Crop fills the fixed 360dp height and may cut off edges of photos with a
                // different aspect ratio.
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
            Row(verticalAlignment = Alignment.CenterVertically) {
                ShareSectionBar(ShareColors.sunsetHeadFrom)
                Text("环境指标", modifier = Modifier.padding(start = 6.dp),
                    color = ShareColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                // The displayed color and the badge background both come from the same score, so
                // the number and its badge always share a hue.
                ShareMetricCell(
                    value = data.clarityScore.roundToInt().toString(),
                    label = "通透性",
                    level = ShareDataBuilder.metricLevel(data.clarityScore, Triple(80.0, 60.0, 40.0)),
                    color = Color(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    badgeBg = badgeBgOf(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    modifier = Modifier.weight(1f)
                )
                ShareMetricCell(
                    value = data.pm25.roundToInt().toString(), label = "PM2.5",
                    level = pm25Level(data.pm25),
                    color = Color(pm25Color(data.pm25)),
                    badgeBg = badgeBgOf(pm25Color(data.pm25)),
                    modifier = Modifier.weight(1f)
                )
                ShareMetricCell(
                    value = "${ShareDataBuilder.round2(data.humidity)}%", label = "湿度",
                    level = humidityLevel(data.humidity),
                    color = Color(humidityColor(data.humidity)),
                    badgeBg = badgeBgOf(humidityColor(data.humidity)),
                    modifier = Modifier.weight(1f)
                )
            }
            Row(modifier = Modifier.fillMaxWidth()) {
                ShareMetricCell(
                    value = ShareDataBuilder.round2(data.aod).toString(), label = "光学厚度",
                    level = aodLevel(data.aod),
                    color = Color(aodColor(data.aod)),
                    badgeBg = badgeBgOf(aodColor(data.aod)),
                    modifier = Modifier.weight(1f)
                )
                // Glare has only two levels. Below 70 is "优", and 70 or more is "良", never
                // anything worse.
                ShareMetricCell(
                    value = data.glareScore.roundToInt().toString(), label = "刺眼度",
                    level = if (data.glareScore < 70.0) "优" else "良",
                    color = Color(if (data.glareScore < 70.0) 0xFF1E8E54 else 0xFFC47E00),
                    badgeBg = badgeBgOf(if (data.glareScore < 70.0) 0xFF1E8E54 else 0xFFC47E00),
                    modifier = Modifier.weight(1f)
                )
                // Scale 4 is "优" and scale 5 or higher is "差". The color follows the same cut so
                // label and color agree.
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
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The three layers are summed and capped only from above, so the ring and its
                // label never pass 100. For example, 60 + 50 + 20 = 130 is shown as 100, while the
                // legend below still lists each layer uncapped.
                val total = (data.clouds.high + data.clouds.mid + data.clouds.low).coerceAtMost(100.0)
                ShareRing(
                    fraction = total, ringSize = 100.dp,
                    progressColor = ShareColors.cloudHigh, trackColor = ShareColors.cloudTrack,
                    stroke = 12.dp
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The value is rounded by round2 first and then to a whole number for the
                        // ring center, so 63.456 shows as 63%.
                        Text("${ShareDataBuilder.round2(total).roundToInt()}%", color = ShareColors.textPrimary,
                            fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("云覆盖", color = ShareColors.textSecondary, fontSize = 8.sp)
                    }
                }
                Column(
                    modifier = Modifier.weight(1f).padding(start = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Legend values come straight from the data, without the 100 cap applied to
                    // the ring.
                    CloudLegendRow("高云", data.clouds.high, ShareColors.cloudHigh)
                    CloudLegendRow("中云", data.clouds.mid, ShareColors.cloudMid)
                    CloudLegendRow("低云", data.clouds.low, ShareColors.cloudLow)
                }
            }
        }

        // ---------- 拍摄贴士（暖渐变）----------
        if (data.tips.isNotEmpty()) {
            // The top padding comes before the background, so the 8dp gap stays outside the
            // gradient. The second padding insets the content inside it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(Brush.verticalGradient(listOf(ShareColors.tipsFrom, ShareColors.tipsTo)))
                    .padding(horizontal = shareCardPad, vertical = 16.dp)
            ) {
                Text("\uD83D\uDCF8 今晚拍摄贴士", color = Color(0xFFD96A10), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                for (tip in data.tips) {
                    Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.Top) {
                        // The 6dp top padding lowers the dot toward the first text line. A 3dp
                        // radius on a 6dp box makes it a circle.
                        Box(modifier = Modifier.padding(top = 6.dp).size(6.dp)
                            .background(ShareColors.sunsetHeadFrom, RoundedCornerShape(3.dp)))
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
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.16f))
            .padding(horizontal = 9.dp, vertical = 5.dp)
    ) {
        // softWrap false together with maxLines 1 keeps each chip on one line, so long values are
        // ellipsized instead of growing the row height.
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
    Row(verticalAlignment = Alignment.CenterVertically) {
        // An 8dp box with a 4dp radius is a circle. The shadow is applied before the background so
        // it follows the same round shape.
        Box(
            modifier = Modifier
                .size(8.dp)
                .shadow(elevation = 2.dp, shape = RoundedCornerShape(4.dp))
                .background(color, RoundedCornerShape(4.dp))
        )
        Text(
            "$label · ${ShareDataBuilder.round2(value)}%",
            modifier = Modifier.padding(start = 7.dp),
            color = ShareColors.textSecondary, fontSize = 12.sp
        )
    }
}

/** PM2.5 色值：<35 绿 / <75 橙 / ≥75 红 */
fun pm25Color(value: Double): Long = when {
    // The boundaries are exclusive upward: 35 is already orange and 75 is already red.
    value < 35 -> 0xFF4CAF50
    value < 75 -> 0xFFFF9800
    else -> 0xFFF44336
}

/** PM2.5 等级中文短词 */
fun pm25Level(value: Double): String = when {
    // These thresholds match pm25Color, so the level word and the color always agree.
    value < 35 -> "达标"
    value < 75 -> "轻度"
    else -> "中度"
}

/** 湿度色值：40~70 舒适绿 / 其余橙 */
fun humidityColor(value: Double): Long = if (value in 40.0..70.0) 0xFF4CAF50 else 0xFFFF9800

/**
 * The range is inclusive, so exactly 40 or 70 counts as "舒适". Anything outside it, including NaN,
 * becomes "待提升".
 */
fun humidityLevel(value: Double): String = if (value in 40.0..70.0) "舒适" else "待提升"

/** AOD 色值：≤0.5 绿 / ≤1 橙 / 其余红 */
fun aodColor(value: Double): Long = when { value <= 0.5 -> 0xFF4CAF50; value <= 1.0 -> 0xFFFF9800; else -> 0xFFF44336 }

/**
 * The cuts match aodColor and are inclusive: 0.5 is "优", 1.0 is "良", and larger values or NaN fall
 * through to "中".
 */
fun aodLevel(value: Double): String = when { value <= 0.5 -> "优"; value <= 1.0 -> "良"; else -> "中" }
