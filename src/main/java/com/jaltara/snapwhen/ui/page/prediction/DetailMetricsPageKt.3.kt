package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.minutesBetweenHhmm
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.domain.util.timeRangeText
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.SegmentedTabItem
import com.jaltara.snapwhen.ui.theme.AppColors

private fun accentColor(isSunrise: Boolean): Color =
    if (isSunrise) ComponentPalette.sunriseAccent else AppColors.primaryDark

/** 日出：评分/通透/环境/时间；日落：评分/环境/时间（无通透） */
private fun tabItems(isSunrise: Boolean): List<SegmentedTabItem> =
    if (isSunrise) {
        listOf(
            SegmentedTabItem("score", "评分"),
            SegmentedTabItem("clarity", "通透"),
            SegmentedTabItem("env", "环境"),
            SegmentedTabItem("time", "时间")
        )
    } else {
        listOf(
            SegmentedTabItem("score", "评分"),
            SegmentedTabItem("env", "环境"),
            SegmentedTabItem("time", "时间")
        )
    }

private fun modeChipText(isSunrise: Boolean, selectedDate: String): String {
    val badge = if (isSunrise) "🌅" else "🌇"
    val mode = if (isSunrise) "日出" else "日落"
    val short = formatShortDate(selectedDate)
    return if (short.isNotEmpty()) "$badge $mode模式 · $short" else "$badge $mode模式"
}

private fun formatShortDate(date: String): String {
    // Assumes a yyyy-MM-dd layout and takes characters 5–6 and 8–9 as month/day. Shorter input
    // gives "", so the chip drops the date part.
    if (date.length < 10) return ""
    val m = date.substring(5, 7)
    val d = date.substring(8, 10)
    return "$m/$d"
}

private fun radarLabels(isSunrise: Boolean): List<String> =
    if (isSunrise) {
        listOf("朝霞概率", "近地通透度", "云海晨雾", "拍摄成功率", "空气洁净度", "光线柔和度")
    } else {
        listOf("晚霞概率", "天空通透度", "拍摄成功率", "空气洁净度", "大气稳定度", "光线柔和度")
    }

private fun radarApplicable(isSunrise: Boolean, sunrise: SunriseEvaluateResult?): List<Boolean> =
    if (isSunrise) {
        val hasMist = sunrise?.morningMist?.applicable == true
        // This list must keep the same order as radarLabels. The sea-of-clouds axis is marked not
        // applicable unless morningMist says it applies.
        listOf(true, true, hasMist, true, true, true)
    } else {
        List(6) { true }
    }

private fun radarValues(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?
): List<Int> {
    // Values line up index by index with radarLabels. Air is 100 - 2 × pm25, so pm25 35 gives 30
    // and pm25 50 or more gives 0. Glare is inverted, so a glare score of 20 shows as 80.
    return if (isSunrise) {
        val prob = probabilityPercent(sunrise?.morningProbability?.overall)
        val near = sunrise?.nearGroundClarity?.clarityScore ?: sunrise?.clarityScore ?: 0.0
        val sea = sunrise?.sceneFitness?.seaOfCloudsScore ?: 0.0
        val shoot = sunrise?.shootingSuccess?.successRate ?: 0.0
        val air = 100.0 - minOf(2.0 * (sunrise?.aqi?.pm25 ?: 0.0), 100.0)
        val glare = 100.0 - (sunrise?.glare?.glareScore ?: 0.0)
        listOf(
            clampScore(prob),
            clampScore(minOf(near, 100.0)),
            clampScore(minOf(sea, 100.0)),
            clampScore(minOf(shoot, 100.0)),
            clampScore(air),
            clampScore(glare)
        )
    } else {
        val prob = probabilityPercent(sunset?.sunsetProbability?.overall)
        val clarity = minOf(sunset?.clarityScore ?: 0.0, 100.0)
        val shoot = sunset?.shootingSuccess?.successRate ?: 0.0
        val air = 100.0 - minOf(2.0 * (sunset?.aqi?.pm25 ?: 0.0), 100.0)
        val atm = atmosphereStability(sunset)
        val glare = 100.0 - (sunset?.glare?.glareScore ?: 0.0)
        listOf(
            clampScore(prob),
            clampScore(minOf(clarity, 100.0)),
            clampScore(minOf(shoot, 100.0)),
            clampScore(air),
            clampScore(atm),
            clampScore(glare)
        )
    }
}

// Without a convective activity score, stability is estimated from the wind scale.
private fun atmosphereStability(sunset: SunsetEvaluateResult?): Double {
    val activity = sunset?.convectiveStability?.activityScore ?: -1.0
    // A score of -1 marks a missing activity value, so an activity of 0 still counts and gives
    // 100. Without it, wind scale 4 gives 100 - 60 = 40, and scale 7 or more gives 0.
    if (activity >= 0) return 100.0 - activity
    val wind = sunset?.wind?.windScale ?: 0.0
    return 100.0 - minOf(15.0 * wind, 100.0)
}

private fun clampScore(value: Double): Int {
    // NaN would otherwise survive the min/max clamp, so it becomes 0. Other values are clamped to
    // 0..100 and rounded, so 72.5 gives 73.
    if (value.isNaN()) return 0
    return Math.round(maxOf(0.0, minOf(100.0, value))).toInt()
}

private fun weightPercent(weight: Double?): String =
    weight?.let { "权重 ${Math.round(it * 100)}%" } ?: ""

private fun sceneSharePercent(sunset: SunsetEvaluateResult?, score: Double?): String {
    val fitness = sunset?.sceneFitness ?: return ""
    val total = fitness.fireCloudScore + fitness.sunDiscScore +
        fitness.silhouetteScore + fitness.timelapseScore
    // Guards against dividing by zero. With a score of 30 out of a total of 120, the text is "占比
    // 25%".
    if (total <= 0) return ""
    return "占比 ${Math.round((score ?: 0.0) / total * 100)}%"
}

private fun pm25(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.aqi else sunset?.aqi)?.pm25 ?: 0.0

private fun aod(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.aqi else sunset?.aqi)?.aod ?: 0.0

private fun cloudHigh(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.cloudAnalysis else sunset?.cloudAnalysis)?.high ?: 0.0

private fun cloudMid(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.cloudAnalysis else sunset?.cloudAnalysis)?.mid ?: 0.0

private fun cloudLow(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.cloudAnalysis else sunset?.cloudAnalysis)?.low ?: 0.0

private fun glareScore(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.glare else sunset?.glare)?.glareScore ?: 0.0

private fun activityScore(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.convectiveStability else sunset?.convectiveStability)?.activityScore ?: 0.0

private fun activityBadge(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?
): String {
    // A missing or unrecognised level displays as stable.
    val level = (if (isSunrise) sunrise?.convectiveStability else sunset?.convectiveStability)?.level ?: "stable"
    return when (level) {
        "stable" -> "稳定"
        "moderate" -> "中等"
        "active" -> "活跃"
        "very_active" -> "非常活跃"
        else -> "稳定"
    }
}

private fun windSpeed(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.wind else sunset?.wind)?.windSpeed ?: 0.0

private fun successRate(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): Int {
    val rate = (if (isSunrise) sunrise?.shootingSuccess else sunset?.shootingSuccess)?.successRate ?: 0.0
    // Only capped at 100. Negative rates pass through rounded.
    return Math.round(minOf(rate, 100.0)).toInt()
}

/**
 * Bands are 0–30, 31–55, 56–75, and 76 and above.
 */
private fun successBadge(rate: Int): String = when {
    rate >= 76 -> "很高"
    rate >= 56 -> "较高"
    rate >= 31 -> "一般"
    else -> "较低"
}

private fun lowCloudNote(isSunrise: Boolean, low: Double): String {
    val dir = if (isSunrise) "东向地平线" else "西向地平线"
    // Exactly 20 still counts as clean, and exactly 60 is still medium.
    return when {
        low <= 20 -> "$dir干净"
        low > 60 -> "⚠ ${dir}被遮挡，机会渺茫"
        else -> "遮挡风险中等"
    }
}

private fun sunriseWindowText(sunrise: SunriseEvaluateResult?): String {
    val w = sunrise?.dawnAnalysis?.shootingWindow
    val text = timeRangeText(w?.start, w?.end)
    // "--" means no usable dawn window. In that case the range falls back to blue-hour start
    // through golden-hour end.
    if (text != "--") return text
    return timeRangeText(sunrise?.blueHour?.start, sunrise?.goldenHour?.end)
}

private fun sunriseWindowSub(sunrise: SunriseEvaluateResult?): String {
    val w = sunrise?.dawnAnalysis?.shootingWindow
    val start = w?.start
    val end = w?.end
    if (start.isNullOrEmpty() || end.isNullOrEmpty()) return ""
    val minutes = minutesBetweenHhmm(start, end)
    // A zero or negative span hides the subtitle.
    return if (minutes > 0) "$minutes 分钟" else ""
}
