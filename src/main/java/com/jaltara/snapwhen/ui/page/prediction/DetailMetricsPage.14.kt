package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.colorIntensityText
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.gradientTypeText
import com.jaltara.snapwhen.domain.util.timeRangeText
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun TimePane(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    // --- Card A: 拍摄窗口与延时参数（日出显示拍摄窗口；日落显示拍摄窗口+方位+延时参数）---
    Column(modifier = Modifier.metricsCard(colors), horizontalAlignment = Alignment.Start) {
        CardTitle(
            icon = if (isSunrise) "🎬" else "📐",
            title = if (isSunrise) "拍摄窗口与延时参数" else "拍摄窗口 · 方位 · 延时",
            iconBg = colors.purpleLighter
        )
        // The border and the clip share one rounded shape, so the row content is cut to the same
        // corners the border draws.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .border(1.dp, colors.border, RoundedCornerShape(AppDimensions.radiusMd))
                .clip(RoundedCornerShape(AppDimensions.radiusMd)),
            horizontalAlignment = Alignment.Start
        ) {
            // Each branch reads mostly one result object, but the interval, frame and clip helpers
            // take both results plus the flag and choose between them.
            if (isSunrise) {
                InfoRow("拍摄窗口", sunriseWindowText(sunrise), sunriseWindowSub(sunrise))
                InfoRow("拍摄间隔", intervalText(isSunrise, sunset, sunrise), "")
                InfoRow("预计帧数", frameCountText(isSunrise, sunset, sunrise), "")
                InfoRow("成片时长", clipLengthText(isSunrise, sunset, sunrise), "30fps")
                InfoRow("蓝调时段", timeRangeText(sunrise?.blueHour?.start, sunrise?.blueHour?.end), "")
                InfoRow("黄金时段", timeRangeText(sunrise?.goldenHour?.start, sunrise?.goldenHour?.end), "")
            } else {
                // A null or empty time string shows "--:--", so a blank value from the result
                // never leaves the row empty.
                InfoRow("可见日落", sunset?.sunsetTime?.takeIf { it.isNotEmpty() } ?: "--:--", "")
                // This uses the same null-or-empty fallback as the visible sunset row above.
                InfoRow("天文日落", sunset?.astronomicalSunset?.takeIf { it.isNotEmpty() } ?: "--:--", "转剪影")
                InfoRow("黄金时段", timeRangeText(sunset?.goldenHour?.start, sunset?.goldenHour?.end), "")
                InfoRow("蓝调时段", timeRangeText(sunset?.blueHour?.start, sunset?.blueHour?.end), "")
                InfoRow("日落方位", sunsetAzimuthText(sunset), azimuthDirectionText(sunset))
                // The sunset layout has no separate clip-length row, so the clip length goes in
                // this row's subtitle. The sunrise layout gives it its own row labelled "30fps".
                InfoRow("延时参数", timelapseParamText(sunset), clipLengthText(isSunrise, sunset, sunrise))
            }
        }
    }

    // --- Card B: 色彩预测（仅日落显示）---
    if (!isSunrise) {
        Column(modifier = Modifier.metricsCard(colors), horizontalAlignment = Alignment.Start) {
            CardTitle(icon = "🎨", title = "色彩预测", iconBg = colors.purpleLighter)
            // 主色
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // A fixed 40dp label width keeps the primary and secondary swatch rows starting at
                // the same x.
                Text(text = "主色", color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.width(40.dp))
                // weight(1f) gives the swatches whatever width is left after the fixed label and
                // the trailing description.
                ColorSwatchRow(swatches = sunsetSwatches(sunset), modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs))
                Text(
                    text = describeColorPalette(sunset?.colorPrediction?.primaryColors),
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontXs
                )
            }
            // 副色
            val secondarySwatches = sunsetSecondarySwatches(sunset)
            // The secondary row is dropped entirely when there are no swatches. The primary row is
            // always drawn, even with nothing to show.
            if (secondarySwatches.isNotEmpty()) {
                Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "副色", color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.width(40.dp))
                    ColorSwatchRow(swatches = secondarySwatches, modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs))
                    Text(
                        text = describeColorPalette(sunset?.colorPrediction?.secondaryColors),
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs
                    )
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                Text(text = "满色 ${colorDurationValue(sunset)}", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                Text(text = colorIntensityText(sunset?.colorPrediction?.colorIntensity), color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = AppDimensions.spacingMd))
                Text(text = gradientTypeText(sunset?.colorPrediction?.gradientType), color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = AppDimensions.spacingMd))
            }
        }
    }

    // --- Card C: 置信度评估 ---
    ConfidenceCard(isSunrise = isSunrise, sunset = sunset, sunrise = sunrise)
}
