package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.BurnskyIntensity
import com.jaltara.snapwhen.data.model.ColorPrediction
import com.jaltara.snapwhen.data.model.MorningMistAssessment
import com.jaltara.snapwhen.data.model.NearGroundClarity
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunriseSceneFitness
import com.jaltara.snapwhen.data.model.TimelineInfo
import com.jaltara.snapwhen.data.model.WakeUpAdvice
import com.jaltara.snapwhen.data.model.WeatherTimeline
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.getSunriseMorningRiskItems
import com.jaltara.snapwhen.domain.util.getWakeUpAdviceColor
import com.jaltara.snapwhen.domain.util.SunriseRiskItem
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

@Preview(showBackground = true)
@Composable
private fun SunriseResultViewPreview() {
    val result = SunriseEvaluateResult(
        spotName = "富国海底世界",
        sunriseTime = "06:15:00",
        visibleSunriseTime = "06:48:00",
        stars = 4.4,
        weatherTimeline = WeatherTimeline(
            current = TimelineInfo(
                weatherCode = "3",
                weatherPhrase = "多云",
                windDir = "东北风",
                windSpeed = "2级",
                temperature = "27°C",
            ),
        ),
        wakeUpAdvice = WakeUpAdvice(
            wakeUpAt = "07:16:00",
            worthGettingUpScore = 72.0,
            reasons = listOf("预计有朝霞", "能见度良好"),
        ),
        sceneFitness = SunriseSceneFitness(
            bestScene = "morning_glow",
            bestSceneName = "朝霞",
            fireCloudScore = 78.0,
        ),
        burnskyIntensity = BurnskyIntensity(
            name = "有明显朝霞",
            durationEstimate = "约18分钟",
        ),
        morningMist = MorningMistAssessment(probability = 0.55, reason = "昨夜短暂降雨后较容易起雾"),
        nearGroundClarity = NearGroundClarity(score = 75.0, visibilityKm = 9.5),
        colorPrediction = ColorPrediction(primaryColors = listOf("赭黄", "橙红")),
    )
    SnapwhenTheme {
        SunriseResultView(result)
    }
}

private fun wakeUpAtText(result: SunriseEvaluateResult?): String {
    val wakeUpAt = result?.wakeUpAdvice?.wakeUpAt.orEmpty()
    return if (wakeUpAt.isNotEmpty()) "起床 $wakeUpAt" else "提前设好闹钟"
}

private fun visibleSunriseText(result: SunriseEvaluateResult?): String {
    val sunriseTime = result?.sunriseTime.orEmpty()
    val visibleSunriseTime = result?.visibleSunriseTime.orEmpty()
    // The visible time is shown only when it is non-empty and differs from the astronomical
    // sunrise; otherwise a generic line is shown.
    return if (visibleSunriseTime.isNotEmpty() && visibleSunriseTime != sunriseTime) {
        "可见 $visibleSunriseTime"
    } else {
        "太阳跃出地平线"
    }
}

private fun sceneFitnessSummary(result: SunriseEvaluateResult?): String {
    val bestScene = result?.sceneFitness?.bestScene.orEmpty()
    if (bestScene.isEmpty()) {
        return "暂无适配场景"
    }
    // A null or empty display name falls back to the scene code mapping, and unknown codes are
    // shown raw.
    val sceneName = result?.sceneFitness?.bestSceneName
        ?.takeIf { it.isNotEmpty() }
        ?: sunriseSceneName(bestScene)
    val score = bestSceneScore(result)
    return "最适配 $sceneName ${numText(score)}分"
}

private fun burnskySummary(result: SunriseEvaluateResult?): String {
    val base = result?.burnskyIntensity?.name
        ?.takeIf { it.isNotEmpty() }
        ?: "无明显朝霞"
    val colors = result?.colorPrediction?.primaryColors
    val tone = describeColorPalette(colors)
    // An empty tone leaves the intensity name alone, with no dangling separator.
    return if (tone.isNotEmpty()) "$base · $tone" else base
}

private fun colorSwatches(result: SunriseEvaluateResult?): List<Color> {
    val colors = result?.colorPrediction?.primaryColors.orEmpty()
    if (colors.isNotEmpty()) {
        // At most four swatches are shown. With no predicted colours, a fixed three-colour set is
        // used instead.
        return colors.take(4).map { name -> hexToColor(colorNameToHex(name)) }
    }
    return listOf(AppColors.danger, AppColors.primary, ComponentPalette.warmYellow)
}

private fun colorToneText(result: SunriseEvaluateResult?): String =
    describeColorPalette(result?.colorPrediction?.primaryColors)

private fun colorDurationValue(result: SunriseEvaluateResult?): String =
    result?.burnskyIntensity?.durationEstimate
        ?.takeIf { it.isNotEmpty() }
        ?: ""

private fun morningConditionSummary(result: SunriseEvaluateResult?): String {
    val parts = mutableListOf<String>()
    // The visibility part appears only when visibilityKm is non-null, e.g. "通透 9.5km · 2 项注意".
    result?.nearGroundClarity?.visibilityKm?.let { parts += "通透 ${fixed1(it)}km" }
    val riskCount = sunriseRiskItems(result).size
    parts += if (riskCount > 0) "$riskCount 项注意" else "无风险提示"
    return parts.joinToString(" · ")
}

private fun sunriseRiskItems(result: SunriseEvaluateResult?): List<SunriseRiskItem> =
    getSunriseMorningRiskItems(result)

private fun wakeUpEmoji(advice: WakeUpAdvice?): String {
    if (advice == null) return "⏰"
    val score = advice.worthGettingUpScore
    // Thresholds are inclusive: a score of exactly 70 counts as worth it, and 45 up to below 70 is
    // undecided.
    return when {
        score >= 70 -> "✅"
        score >= 45 -> "🤔"
        else -> "😴"
    }
}

private fun wakeUpColor(
    advice: WakeUpAdvice?,
    dark: Boolean,
): Color {
    // Without advice, the theme text colour is used instead of a score colour.
    if (advice == null) return AppColors.textPrimary(dark)
    return hexToColor(getWakeUpAdviceColor(advice.worthGettingUpScore, dark))
}

private fun sunriseSceneName(scene: String): String =
    when (scene) {
        "morning_glow" -> "朝霞"
        "sun_disc" -> "日出圆盘"
        "sea_of_clouds" -> "云海晨雾"
        "silhouette" -> "剪影"
        "timelapse" -> "延时"
        else -> scene
    }

// The sea-of-clouds score only counts when morning mist applies; the result never drops below 0.
private fun bestSceneScore(result: SunriseEvaluateResult?): Double {
    val fitness = result?.sceneFitness ?: return 0.0
    val scores = mutableListOf(
        fitness.fireCloudScore,
        fitness.sunDiscScore,
        fitness.silhouetteScore,
        fitness.timelapseScore,
    )
    if (result.morningMist?.applicable == true) {
        scores.add(fitness.seaOfCloudsScore)
    }
    // Starting at 0.0 also covers a null fitness. A NaN score never wins, and on a tie the earlier
    // list entry is kept.
    var best = 0.0
    for (score in scores) {
        if (score > best) {
            best = score
        }
    }
    return best
}

private fun numText(value: Double): String =
    if (value.isFinite() && value == floor(value) && abs(value) < 1e15) {
        value.toLong().toString()
    } else {
        value.toString()
    }

private fun fixed1(value: Double): String =
    String.format(Locale.US, "%.1f", value)

/**
 * parseColor throws IllegalArgumentException for strings it cannot parse, so colorNameToHex must
 * return a form it accepts.
 */
private fun hexToColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))
