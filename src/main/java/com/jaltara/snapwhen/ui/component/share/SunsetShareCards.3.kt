package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Share card for a low-scoring forecast, laid out top to bottom as header, verdict, deduction
 * factors, six-cell environment grid and footer. Width is fixed at shareCardWidth so the card
 * renders at the same size wherever it is placed.
 */
@Composable
fun LowScoreShareCard(
    data: ShootingShareData,
    modifier: Modifier = Modifier
) {
    // The background only paints the rounded page colour. The clip with the same shape keeps the
    // header and verdict gradients and the section backgrounds from drawing past the rounded
    // corners.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius))
    ) {
        // 头部：渐变背景 + 品牌行 + 分数与地点
        Box(modifier = Modifier.fillMaxWidth().height(170.dp)) {
            // Box stacks its children in order, so this gradient must come before the Column to
            // sit behind the brand row and score.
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
            // The header is fixed at 170dp, so the brand row, the 16dp gap and the 100dp ring have
            // to fit inside that height.
            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = shareCardPad),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ShareAppLogo(size = 28.dp, cornerRadius = 6.dp)
                    Text(
                        "Snapwhen",
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The weighted Spacer takes the leftover width and pushes the warning badge to
                    // the right edge.
                    Spacer(Modifier.weight(1f))
                    Row(
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(10.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The badge and the verdict text below are fixed strings. This card never
                        // reads data.score to decide whether to show them.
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
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // roundToInt rounds halves upward, for example 59.5 shows as 60. It
                            // throws on NaN, so score must be a real number.
                            Text(
                                data.score.roundToInt().toString(),
                                color = ShareColors.textPrimary,
                                fontSize = 36.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text("分", color = ShareColors.textPrimary, fontSize = 10.sp)
                        }
                    }
                    // weight(1f) gives the name and date whatever width the 100dp ring leaves.
                    // Long names are cut at two lines with an ellipsis.
                    Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
                        Text(
                            data.locationName,
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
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
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "今晚不建议外出拍摄",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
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
            Text(
                "主要扣分项",
                color = ShareColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // Each constraint factor becomes one row. An empty list leaves only the section title.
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
                        Text(factor.icon, fontSize = 18.sp)
                    }
                    Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                        Text(
                            factor.text,
                            color = ShareColors.textPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // The metric chip has its own background and padding, so it is skipped
                        // when the metric is empty rather than drawn as a blank pill.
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

            // All three cells use weight(1f), so each takes a third of the row whatever its text
            // length. Arrangement.Start has no effect once the weights fill the row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The colour from scoreColorValue feeds both the value text and badgeBgOf. Text
                // and badge therefore always follow the same clarityScore band.
                ShareMetricCell("${data.clarityScore.roundToInt()}", "通透性",
                    ShareDataBuilder.metricLevel(data.clarityScore, Triple(80.0, 60.0, 40.0)),
                    Color(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    badgeBgOf(ShareDataBuilder.scoreColorValue(data.clarityScore)),
                    modifier = Modifier.weight(1f))
                ShareMetricCell("${data.pm25.roundToInt()}", "PM2.5", pm25Level(data.pm25),
                    Color(pm25Color(data.pm25)), badgeBgOf(pm25Color(data.pm25)), Modifier.weight(1f))
                // Humidity goes through round2 and gets a "%" suffix, unlike the integer-rounded
                // cells.
                ShareMetricCell("${ShareDataBuilder.round2(data.humidity)}%", "湿度", humidityLevel(data.humidity),
                    Color(humidityColor(data.humidity)), badgeBgOf(humidityColor(data.humidity)), Modifier.weight(1f))
            }
            // Glare and wind levels are inline thresholds, and each comparison is repeated for the
            // label, the text colour and the badge, so all three must change together. Glare below
            // 70 is 优 in green, and 70 or more is 良 in amber, so 69.9 gives 优 and 70.0 gives 良.
            // Wind below scale 5 is 优 in green, and 5 or more is 差 in red, so 4 gives 优 and 5
            // gives 差.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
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

        // The footer takes its source label from data.brand, not from the fixed "Snapwhen" title
        // in the header.
        ShareBrandFooter(sourceLabel = data.brand)
    }
}
