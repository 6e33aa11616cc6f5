package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.domain.util.timeRangeText
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

private fun intervalText(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val interval = if (isSunrise) sunrise?.timelapseAdvice?.intervalSeconds else sunset?.timelapseAdvice?.intervalSeconds
    // Zero is treated the same as a missing interval.
    return if (interval != null && interval != 0.0) "${metricNum(interval)} 秒" else "—"
}

private fun frameCountText(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val frames = if (isSunrise) sunrise?.timelapseAdvice?.totalFrames else sunset?.timelapseAdvice?.totalFrames
    return if (frames != null && frames != 0.0) "${metricNum(frames)} 帧" else "—"
}

private fun clipLengthText(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val frames = if (isSunrise) sunrise?.timelapseAdvice?.totalFrames else sunset?.timelapseAdvice?.totalFrames
    if (frames == null || frames == 0.0) return "—"
    // 按 30 帧每秒换算成片时长
    val sec = Math.round(frames / 30.0)
    return "成片 $sec 秒"
}

private fun timelapseParamText(sunset: SunsetEvaluateResult?): String {
    val advice = sunset?.timelapseAdvice ?: return "—"
    val range = timeRangeText(advice.startTime, advice.endTime)
    val interval = if (advice.intervalSeconds != 0.0) "${metricNum(advice.intervalSeconds)} 秒" else ""
    // A zero interval still leaves the full-width separator after the range.
    return "$range　$interval"
}

private fun sunsetAzimuthText(sunset: SunsetEvaluateResult?): String {
    val az = sunset?.sunsetAzimuth ?: return "—"
    return "${Math.round(az)}°"
}

private fun azimuthDirectionText(sunset: SunsetEvaluateResult?): String {
    val az = sunset?.sunsetAzimuth ?: return ""
    val directions = listOf("正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北")
    // Brings any angle into the range 0 to 360, including negative ones, so that -30 becomes 330.
    val normalized = ((az % 360.0) + 360.0) % 360.0
    // Each direction covers 45 degrees centred on its heading. The modulo wraps values near 360
    // back to north: 350 / 45 rounds to 8, and 8 % 8 gives 0, which is 正北.
    val index = (Math.round(normalized / 45.0).toInt() % 8)
    return directions[index]
}

/**
 * 火烧云持续时长估计，缺省时显示破折号。
 */
private fun colorDurationValue(sunset: SunsetEvaluateResult?): String {
    val durationText = sunset?.burnskyIntensity?.durationEstimate
    return if (durationText.isNullOrEmpty()) "—" else durationText
}

private fun sunsetSwatches(sunset: SunsetEvaluateResult?): List<Color> {
    val primary = sunset?.colorPrediction?.primaryColors.orEmpty()
    if (primary.isNotEmpty()) {
        // Shows at most four named colours.
        return primary.take(4).map { colorNameToHex(it).metricColor(AppColors.primary) }
    }
    // This fixed three-colour set is used only when the prediction lists no primary colours.
    return listOf(AppColors.danger, AppColors.primary, ComponentPalette.warmYellow)
}

private fun sunsetSecondarySwatches(sunset: SunsetEvaluateResult?): List<Color> {
    val secondary = sunset?.colorPrediction?.secondaryColors.orEmpty()
    return secondary.take(4).map { colorNameToHex(it).metricColor(AppColors.primary) }
}

private fun rawConfidenceLevel(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val uncertainty = if (isSunrise) sunrise?.uncertainty else sunset?.uncertainty
    return uncertainty?.confidenceLevel.orEmpty()
}

private fun uncertaintySources(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): List<String> {
    val uncertainty = if (isSunrise) sunrise?.uncertainty else sunset?.uncertainty
    return uncertainty?.uncertaintySources.orEmpty()
}

private fun confidenceRecommendation(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val uncertainty = if (isSunrise) sunrise?.uncertainty else sunset?.uncertainty
    return uncertainty?.recommendation.orEmpty()
}

private fun formatNumber(value: Double): String {
    if (value.isNaN()) return "0"
    // Rounds to two decimals before printing, so 3.14159 becomes "3.14". NaN gives "0" here, while
    // metricNum would print "NaN".
    return metricNum(Math.round(100 * value) / 100.0)
}

/**
 * 模拟 `Number.prototype.toFixed(1)`。
 */
private fun Double.toFixed1(): String = "%.1f".format(Locale.US, this)

/**
 * 模拟 `Number.prototype.toFixed(2)`。
 */
private fun Double.toFixed2(): String = "%.2f".format(Locale.US, this)

/**
 * 模拟 JS 数字转字符串，确保整数不带小数点。
 */
private fun metricNum(value: Double): String {
    // NaN and the infinities are spelled the way JS prints them.
    if (value.isNaN()) return "NaN"
    if (value.isInfinite()) return if (value > 0) "Infinity" else "-Infinity"
    // Whole numbers print without a decimal point, so 5.0 becomes "5" and 2.5 stays "2.5". The
    // 1e15 bound keeps the Long conversion exact.
    return if (value == floor(value) && abs(value) < 1e15) {
        value.toLong().toString()
    } else {
        value.toString()
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFF6F8FC)
@Composable
private fun DetailMetricsPageSunsetPreview() {
    SnapwhenTheme {
        DetailMetricsPage(
            predictMode = "sunset",
            sunsetResult = MockData.sunsetResult,
            sunriseResult = null,
            selectedDate = "今天",
            onBack = {},
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFF6F8FC)
@Composable
private fun DetailMetricsPageSunrisePreview() {
    SnapwhenTheme {
        DetailMetricsPage(
            predictMode = "sunrise",
            sunsetResult = null,
            sunriseResult = MockData.sunriseResult,
            selectedDate = "今天",
            onBack = {},
        )
    }
}
