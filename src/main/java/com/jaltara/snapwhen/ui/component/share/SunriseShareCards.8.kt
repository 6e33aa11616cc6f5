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

// Sunrise low-score share card: header, score ring, verdict, constraint factors,
// metric rows, risk panel and plan list.
@Composable
fun SunriseLowScoreShareCard(data: SunriseLowScoreShareData, modifier: Modifier = Modifier) {
    // The rounded background is drawn first and then clip is applied with the same radius, so the
    // square header gradient and the footer cannot paint over the rounded corners.
    Column(modifier = modifier.width(ShareCardWidth).background(ShareColors.pageBg, RoundedCornerShape(ShareCardOuterRadius)).clip(RoundedCornerShape(ShareCardOuterRadius)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // 头部日出渐变
        Box(modifier = Modifier.fillMaxWidth().height(170.dp), contentAlignment = Alignment.TopStart) {
            // Box stacks its children in order, so the gradient sits underneath and the following
            // Column draws on top of it at full header size.
            Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(0f to ShareColors.sunriseLowHeadFrom, 0.5f to ShareColors.sunriseLowHeadMid, 1f to ShareColors.sunriseLowHeadTo)))
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = ShareCardPad), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    ShareAppLogo(28.dp, 6.dp)
                    Text("Snapwhen", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.padding(start = 8.dp))
                    // The weighted spacer takes the remaining width and pushes the chip to the
                    // right edge.
                    Spacer(Modifier.weight(1f))
                    Row(modifier = Modifier.background(Color.White, RoundedCornerShape(10.dp)).padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Text("⚠", fontSize = 11.sp, color = ShareColors.sunriseAccent)
                        Text("不必勉强起早", fontSize = 11.sp, color = ShareColors.sunriseChipText, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 4.dp))
                    }
                }
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = ShareCardPad).padding(top = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // A 100dp box with 50dp corner radius makes the score ring a full circle.
                    Box(modifier = Modifier.size(100.dp).background(ShareColors.sunriseLowRingFill, RoundedCornerShape(50.dp)).border(4.dp, ShareColors.sunriseLowRingBorder, RoundedCornerShape(50.dp)), contentAlignment = Alignment.Center) {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("${roundToInt(data.score)}", fontWeight = FontWeight.Bold, fontSize = 36.sp, color = ShareColors.textPrimary)
                            Text("分", fontSize = 10.sp, color = ShareColors.textSecondary)
                        }
                    }
                    Column(modifier = Modifier.weight(1f).padding(start = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The header has a fixed height of 170dp, so the name is limited to two
                        // lines and ellipsized instead of pushing content out of the gradient.
                        Text(data.locationName, fontWeight = FontWeight.Bold, color = Color.White, fontSize = 22.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // When sunriseTime is empty, only dateTime is shown, so no dangling "· 日出"
                        // suffix appears.
                        Text(if (data.sunriseTime.isNotEmpty()) "${data.dateTime} · 日出 ${data.sunriseTime}" else data.dateTime, color = Color(0xB3FFFFFF), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                    }
                }
            }
        }
        // 结论条
        Row(modifier = Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(ShareColors.sunriseLowVerdictFrom, ShareColors.sunriseLowHeadMid))).padding(horizontal = ShareCardPad, vertical = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(data.verdictTitle, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                Text(data.verdictSub, color = Color(0xCCFFFFFF), fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))
            }
        }
        // 约束因子
        Column(modifier = Modifier.fillMaxWidth().background(ShareColors.cardBg).padding(horizontal = ShareCardPad).padding(top = 16.dp, bottom = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(data.constraintTitle, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = ShareColors.textPrimary)
            // Same pattern as the risk panel: the first padding leaves an 8dp gap above the tinted
            // box, and the last padding spaces the text inside it.
            Text(data.constraintHeadline, color = ShareColors.danger, fontSize = 12.sp, fontWeight = FontWeight.Medium, modifier = Modifier.fillMaxWidth().padding(top = 8.dp).background(ShareColors.constraintHeadBg, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 8.dp))
            data.constraintFactors.forEach { f ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(40.dp).background(ShareColors.factorIconBg, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) { Text(f.icon, fontSize = 18.sp) }
                    Column(modifier = Modifier.weight(1f).padding(start = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(f.text, color = ShareColors.textPrimary, fontWeight = FontWeight.Medium, fontSize = 12.sp)
                        // The metric pill is drawn only when the metric text is non-empty, so an
                        // empty factor shows no blank tag.
                        if (f.metric.isNotEmpty()) Text(f.metric, color = ShareColors.danger, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp).background(ShareColors.factorIconBg, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
                    }
                }
            }
        }
        // 环境速览
        Column(modifier = Modifier.fillMaxWidth().background(ShareColors.cardBg).padding(horizontal = ShareCardPad, vertical = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ShareSectionBar(ShareColors.textSecondary)
                Text("环境数据速览", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = ShareColors.textPrimary, modifier = Modifier.padding(start = 6.dp))
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The text colour and the badge background come from the same scoreColorValue
                // result, so they always match. Each cell has weight 1f, so the three cells split
                // the row into equal thirds.
                ShareMetricCell("${roundToInt(data.clarityScore)}", "近地通透", ShareDataBuilder.metricLevel(data.clarityScore, Triple(80.0, 60.0, 40.0)), Color(ShareDataBuilder.scoreColorValue(data.clarityScore)), badgeBgOf(ShareDataBuilder.scoreColorValue(data.clarityScore)), Modifier.weight(1f))
                ShareMetricCell("${roundToInt(data.pm25)}", "PM2.5", pm25Level(data.pm25), Color(pm25Color(data.pm25)), badgeBgOf(pm25Color(data.pm25)), Modifier.weight(1f))
                ShareMetricCell("${roundToInt(data.humidity)}%", "相对湿度", humidityLevel(data.humidity), Color(humidityColor(data.humidity)), badgeBgOf(humidityColor(data.humidity)), Modifier.weight(1f))
            }
            // This row has no top padding, so it sits directly under the first metric row.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                ShareMetricCell("${ShareDataBuilder.round2(data.aod)}", "光学厚度", aodLevel(data.aod), Color(aodColor(data.aod)), badgeBgOf(aodColor(data.aod)), Modifier.weight(1f))
                ShareMetricCell("${ShareDataBuilder.decimal1(data.dewPointSpread)}℃", "露点差", dewPointLevel(data.dewPointSpread), Color(dewPointColor(data.dewPointSpread)), badgeBgOf(dewPointColor(data.dewPointSpread)), Modifier.weight(1f))
                // The same threshold picks both the label and the colour. For example, scale 4
                // gives "优" in green, and scale 5 or above gives "差" in red.
                ShareMetricCell("${data.windScale}级", "风力", if (data.windScale < 5) "优" else "差", Color(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74C5E), badgeBgOf(if (data.windScale < 5) 0xFF1E8E54 else 0xFFE74C5E), Modifier.weight(1f))
            }
        }
        // 风险提示
        if (data.riskItems.isNotEmpty()) {
            // Padding applied before the background insets the gradient panel from the card edges
            // by ShareCardPad and leaves 24dp above it (16 + 8) and 16dp below. The trailing
            // padding(16.dp) is the inner spacing around the text.
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = ShareCardPad, vertical = 16.dp).padding(top = 8.dp).background(Brush.linearGradient(listOf(ShareColors.riskPanelFrom, ShareColors.riskPanelTo))).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("🥶 晨间风险提示", color = Color(0xFF2D7DB5), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                data.riskItems.forEach { r ->
                    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp).background(if (r.warn) ShareColors.riskItemWarnBg else ShareColors.riskItemBg, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text(r.icon, fontSize = 12.sp)
                        Text(r.text, color = ShareColors.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(start = 6.dp))
                    }
                }
            }
        }
        // 换个计划
        Column(modifier = Modifier.fillMaxWidth().background(ShareColors.cardBg).padding(horizontal = ShareCardPad).padding(top = 16.dp, bottom = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("💡 换个计划", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = ShareColors.textPrimary)
            // The section title is drawn even when planItems is empty; only the rows depend on the
            // list.
            data.planItems.forEach { it ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(it.icon, fontSize = 16.sp)
                    Column(modifier = Modifier.weight(1f).padding(start = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(it.title, color = ShareColors.textPrimary, fontWeight = FontWeight.Medium, fontSize = 12.sp)
                        Text(it.desc, color = ShareColors.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
                    }
                }
            }
        }
        // The footer stays inside the clipped column, so it follows the rounded bottom corners.
        ShareBrandFooter(data.brand)
    }
}
