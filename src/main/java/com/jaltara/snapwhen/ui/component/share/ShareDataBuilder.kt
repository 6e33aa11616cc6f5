/*
 * Converts sunset and sunrise evaluation results, location recommendations and archive details
 * into flat share-card data: a sunset shooting card, sunset and sunrise prediction long images, an
 * archive analysis image and a sunrise low-score card. Each builder reads possibly-null model
 * fields through fallbacks such as 0.0, "", "--" or preset colour lists, so a missing result still
 * produces a complete card. Shared helpers turn scores into status colours, colour names into ARGB
 * values, hex strings into Longs, and numbers into rounded display text. The object holds no
 * mutable state beyond the read-only COLOR_MAP, so its functions can be called in any order.
 */
package com.jaltara.snapwhen.ui.component.share

import android.graphics.Bitmap
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.data.model.MorningMistAssessment
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.model.TimeWindow
import com.jaltara.snapwhen.data.model.aestheticTagToText
import com.jaltara.snapwhen.domain.util.buildSunriseDecisionReason
import com.jaltara.snapwhen.domain.util.buildSunriseVerdict
import com.jaltara.snapwhen.domain.util.getMistRiskColor
import com.jaltara.snapwhen.domain.util.getMistRiskEmoji
import com.jaltara.snapwhen.domain.util.getSunriseBurnScore
import com.jaltara.snapwhen.domain.util.getSunriseClarityScore
import com.jaltara.snapwhen.domain.util.getSunriseCloudConditionScore
import com.jaltara.snapwhen.domain.util.getSunriseConstraintFactors
import com.jaltara.snapwhen.domain.util.getSunriseConstraintHeadline
import com.jaltara.snapwhen.domain.util.getSunriseMorningRiskItems
import com.jaltara.snapwhen.domain.util.getWakeUpAdviceColor
import com.jaltara.snapwhen.domain.util.getWindScale
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.theme.ShareCardConfig
import kotlin.math.roundToLong

/**
 * 将业务模型映射为扁平的分享卡片数据。
 */
object ShareDataBuilder {

    // ═══════════════ 共用辅助 ═══════════════

    /** 色彩名 → 卡片 ARGB。 */
    private val COLOR_MAP: Map<String, Long> = mapOf(
        "橙红" to 0xFFE74C5E, "金橙" to 0xFFC47E00, "橙黄" to 0xFFF28C38,
        "深橙" to 0xFFD96A10, "紫红" to 0xFFA78BFA, "粉红" to 0xFFFF6B9D,
        "金黄" to 0xFFFFD700, "天空蓝" to 0xFF4DA8DA, "蓝紫" to 0xFF7B68EE,
        "深红" to 0xFFC0392B, "暖橙" to 0xFFE67E22, "粉橙" to 0xFFFF8C69,
        "暗橙" to 0xFFB35900, "暗红" to 0xFF8B0000, "灰橙" to 0xFFA0826D,
        "灰红" to 0xFFCD5C5C, "浅红" to 0xFFFF7F7F, "淡橙" to 0xFFFFD4A3,
        "粉紫" to 0xFFD8BFD8, "橙色" to 0xFFFFA500, "浅橙" to 0xFFFFCC99,
        "暖黄" to 0xFFFFB347, "淡黄" to 0xFFFFF2CC, "浅粉" to 0xFFFFB6C1,
        "米白" to 0xFFF5F5DC, "浅灰" to 0xFFC0C0C0, "淡紫" to 0xFFDDA0DD,
        "淡金" to 0xFFF0E68C
    )

    /** 色彩名 → 卡片渐变主色；未命中走默认橙色。 */
    fun colorToHex(name: String): Long = COLOR_MAP[name] ?: 0xFFF28C38

    /** 百分制分数 → 状态色（优质/良好/一般/差）。 */
    fun scoreColorValue(score: Double): Long = when {
        // Bands are checked from the top down, so each score lands in the first band it reaches:
        // 76 picks the first colour, 75.9 the second, 30.9 falls through to the else branch.
        score >= 76 -> 0xFF1E8E54
        score >= 56 -> 0xFFC47E00
        score >= 31 -> 0xFFF28C38
        else -> 0xFFE74C5E
    }

    /** 场景得分用独立阈值（≥80 优质，≥60 良好，≥40 一般）。 */
    fun sceneColorValue(score: Double): Long = when {
        // Same four colours as scoreColorValue but with wider, evenly spaced bands, so a scene
        // score of 78 gets the second colour here while scoreColorValue would give it the first.
        score >= 80 -> 0xFF1E8E54
        score >= 60 -> 0xFFC47E00
        score >= 40 -> 0xFFF28C38
        else -> 0xFFE74C5E
    }

    /** 指标等级（不配色，仅决定档位文案）。阈值按 (优, 良, 一般) 由高到低给出。 */
    fun metricLevel(value: Double, thresholds: Triple<Double, Double, Double>): String = when {
        // The triple must be ordered from highest to lowest; if the thresholds were ascending, the
        // first check would catch values that belong to lower levels.
        value >= thresholds.first -> "优"
        value >= thresholds.second -> "良"
        value >= thresholds.third -> "一般"
        else -> "差"
    }

    /** ARGB → 可读的文字色（相对亮度判定）。 */
    fun contrastOn(argb: Long): Long {
        // The alpha byte is ignored; only the low 24 bits are read as the red, green and blue
        // channels, each scaled to 0..1.
        val r = ((argb shr 16) and 0xFF) / 255.0
        val g = ((argb shr 8) and 0xFF) / 255.0
        val b = (argb and 0xFF) / 255.0
        // Weighted sum of the channels; for 0xFFFFD700 it is 0.2126·1 + 0.7152·0.843 + 0.0722·0 ≈
        // 0.816, above 0.5, so dark text is returned, while 0xFF8B0000 gives about 0.116 and white
        // text.
        val luminance = 0.2126 * r + 0.7152 * g + 0.0722 * b
        return if (luminance > 0.5) 0xFF1A2540 else 0xFFFFFFFF
    }

    /** 解析 "#RRGGBB" / "#AARRGGBB"；长度不符时返回默认灰色。 */
    fun parseHex(hex: String): Long {
        // Only a leading "#" is stripped; any other prefix or surrounding whitespace changes the
        // length and sends the string to the default branch.
        val s = hex.removePrefix("#")
        return when (s.length) {
            // A six-digit value has no alpha, so full opacity is ORed in: "#1E8E54" becomes
            // 0xFF1E8E54. A string of the right length that is not valid hex makes toLong throw
            // NumberFormatException instead of returning the default.
            6 -> 0xFF000000 or s.toLong(16)
            8 -> s.toLong(16)
            else -> 0xFF6B7280
        }
    }

    /**
     * Rounds to two decimals via Long: 67.456 → 6745.6 → 6746 → 67.46. roundToLong throws on NaN,
     * so callers must pass a real number.
     */
    fun round2(value: Double): Double = (value * 100).roundToLong() / 100.0

    /**
     * The Double is printed as is, so whole values keep one decimal: 70.0 becomes "70.0%", not
     * "70%".
     */
    fun percentText(value: Double): String = "${round2(value)}%"

    /**
     * Rounds to one decimal the same way as round2: 3.14159 → 31.4159 → 31 → "3.1".
     */
    fun decimal1(value: Double): String = "${(value * 10).roundToLong() / 10.0}"

    // ═══════════════ 拍摄建议卡 ═══════════════

    fun buildSunsetShootingData(
        result: SunsetEvaluateResult,
        locationName: String,
        dateTime: String,
        photoBitmap: Bitmap?,
        userShareQrEnabled: Boolean
    ): ShootingShareData = ShootingShareData(
        locationName = locationName,
        dateTime = dateTime,
        score = result.score,
        clarityScore = result.clarityScore,
        pm25 = result.aqi.pm25,
        humidity = result.humidity,
        aod = result.aqi.aod,
        glareScore = result.glare.glareScore,
        windScale = getWindScale(result.wind),
        clouds = CloudShareData(
            high = result.cloudAnalysis.high,
            mid = result.cloudAnalysis.mid,
            low = result.cloudAnalysis.low
        ),
        tips = generateShootingTips(result),
        constraintFactors = extractSunsetConstraintFactors(result),
        photoBitmap = photoBitmap?.toImageBitmap(),
        brand = ShareCardConfig.brandBlock("lowScore", userShareQrEnabled)
    )

    /** 按固定优先级产出摄影建议，至多 3 条。 */
    fun generateShootingTips(result: SunsetEvaluateResult): List<String> {
        // Checks run in a fixed order and only the first three matches survive, so a strong early
        // condition such as high clarity can push out the later humidity or glare tips. For
        // example clarity 85, PM2.5 20 and wind scale 6 fill all three slots.
        val tips = mutableListOf<String>()
        // The thresholds 80 and 50 cannot both hold, so at most one clarity tip is added.
        if (result.clarityScore >= 80) tips.add("通透度极佳，建议提前 30 分钟到机位架好三脚架。")
        if (result.clarityScore < 50) tips.add("通透度一般，建议降低预期，以剪影/氛围片为主。")
        if (result.aqi.pm25 <= 35) tips.add("空气质量优，远处景物清晰度高，适合拍远景层次。")
        if (getWindScale(result.wind) >= 5) tips.add("风力偏大，长曝光需加重物防抖；手持建议提高快门速度。")
        if (result.burnskyIntensity.level >= 4) tips.add("烧天强度高，务必抓住日落前后 15 分钟黄金窗口。")
        if (result.humidity > 70) tips.add("湿度较高，镜头易起雾，备好镜头布。")
        // Inclusive range: high cloud of exactly 40.0 or 70.0 still counts.
        if (result.cloudAnalysis.high in 40.0..70.0) tips.add("高云适量，是形成火烧云的理想条件。")
        if (result.score >= 80) tips.add("日落后再留 15 分钟，蓝调时刻可补冷暖对比夜景。")
        if (result.glare.glareScore >= 70) tips.add("阳光刺眼，建议携带 ND 镜或等待太阳降低后再拍。")
        return tips.take(3)
    }

    /** 成片概率差的约束原因，至多 4 条。 */
    fun extractSunsetConstraintFactors(result: SunsetEvaluateResult): List<ConstraintFactorShareData> {
        // Up to six conditions can match; only the first four in this order are kept, so a
        // humidity factor is dropped whenever four earlier ones apply.
        val factors = mutableListOf<ConstraintFactorShareData>()
        // The metric text uses percentText, so a total cloud cover of 75 is shown as "云量 75.0%".
        if (result.cloudAnalysis.total > 60) factors.add(ConstraintFactorShareData("☁️", "云层厚重，日落将被遮蔽", "云量 ${percentText(result.cloudAnalysis.total)}"))
        if (result.clarityScore < 50) factors.add(ConstraintFactorShareData("🌫️", "能见度欠佳，画面易发蒙", "通透 ${round2(result.clarityScore)}分"))
        // This factor carries an empty metric string, so the card shows the reason without a
        // number.
        if (result.burnskyIntensity.level <= 2) factors.add(ConstraintFactorShareData("🔥", "无明显烧天，色彩平淡", ""))
        if (result.aqi.pm25 > 75) factors.add(ConstraintFactorShareData("💨", "空气质量较差，画面易发灰", "PM2.5 ${round2(result.aqi.pm25)}"))
        val ws = getWindScale(result.wind)
        if (ws >= 5) factors.add(ConstraintFactorShareData("🌬️", "风力较大，设备不易稳固", "${ws}级"))
        if (result.humidity > 80) factors.add(ConstraintFactorShareData("💧", "湿度较高，镜头易起雾", "湿度 ${percentText(result.humidity)}"))
        // Fallback entry so the constraint section is never empty, even when every individual
        // check passes.
        if (factors.isEmpty()) factors.add(ConstraintFactorShareData("☁️", "整体拍摄条件欠佳", ""))
        return factors.take(4)
    }

    // ═══════════════ 预测长图 ═══════════════

    fun buildSunsetPredictionData(
        result: SunsetEvaluateResult?,
        locationName: String,
        date: String,
        sceneTag: String,
        locations: List<LocationRecommendation>,
        userShareQrEnabled: Boolean
    ): PredictionShareData = PredictionShareData(
        score = result?.score ?: 0.0,
        level = result?.level ?: "",
        locationName = locationName,
        date = date,
        sceneTag = sceneTag,
        sunsetProbability = probabilityPercent(result?.sunsetProbability?.overall).toDouble(),
        burnLevel = result?.burnskyIntensity?.level ?: 1,
        burnDurationText = result?.burnskyIntensity?.durationEstimate?.takeIf { it.isNotEmpty() } ?: "暂无预估",
        primaryColors = extractPrimaryColors(result),
        recommendLocation = extractRecommendLocation(locations),
        sceneRows = extractSunsetSceneRows(result),
        brand = ShareCardConfig.brandBlock("result", userShareQrEnabled)
    )

    /**
     * A null result, a null colour prediction or an empty list all fall back to a single preset
     * colour entry.
     */
    fun extractPrimaryColors(result: SunsetEvaluateResult?): List<ColorShareData> {
        val names = result?.colorPrediction?.primaryColors ?: emptyList()
        if (names.isEmpty()) return listOf(ColorShareData("橙红", 0xFFE74C5E))
        // At most four names are kept; a name missing from COLOR_MAP still appears with the
        // default colour from colorToHex.
        return names.take(4).map { ColorShareData(it, colorToHex(it)) }
    }

    /**
     * Only the first recommendation is used; an empty list yields null so the card can omit the
     * section.
     */
    fun extractRecommendLocation(
        locations: List<LocationRecommendation>
    ): RecommendLocationShareData? {
        val loc = locations.firstOrNull() ?: return null
        // Long reasons are cut to 59 characters plus an ellipsis, so the result never exceeds 60:
        // a 75-character reason becomes 59 + "…". Length counts UTF-16 units, so emoji and other
        // surrogate pairs can be split.
        val reason = if (loc.reason.length <= 60) loc.reason else loc.reason.take(59) + "…"
        return RecommendLocationShareData(loc.name, loc.score, reason)
    }

    /**
     * Always returns four rows in a fixed order; without a result every score is 0.0, every time
     * is "--" and no row is marked best.
     */
    fun extractSunsetSceneRows(result: SunsetEvaluateResult?): List<SceneRowShareData> {
        val sf = result?.sceneFitness
        val pm = result?.peakMoment
        val ta = result?.timelapseAdvice
        // A non-empty bestSceneName is preferred over bestScene, and each row below accepts either
        // its display name or its English key as a match.
        val best = sf?.bestSceneName?.takeIf { it.isNotEmpty() } ?: sf?.bestScene ?: ""

        // A window is shown only when both ends are present; a start without an end still prints
        // "--".
        fun windowText(w: TimeWindow?): String =
            if (w == null || w.start.isEmpty() || w.end.isEmpty()) "--" else "${w.start}-${w.end}"

        // The timelapse row takes its time from timelapseAdvice rather than peakMoment, using the
        // same both-ends-present rule as windowText.
        return listOf(
            SceneRowShareData(
                name = "火烧云", emoji = "🔥", emojiBg = 0xFFFFF0E0, color = 0xFFF28C38,
                score = sf?.fireCloudScore ?: 0.0, time = windowText(pm?.fireCloudPeak),
                isBest = best == "火烧云" || best == "fire_cloud"
            ),
            SceneRowShareData(
                name = "落日圆盘", emoji = "☀️", emojiBg = 0xFFFFF8E1, color = 0xFFC47E00,
                score = sf?.sunDiscScore ?: 0.0, time = windowText(pm?.sunDiscPeak),
                isBest = best == "落日圆盘" || best == "sun_disc"
            ),
            SceneRowShareData(
                name = "剪影", emoji = "👤", emojiBg = 0xFFF3F0FE, color = 0xFFA78BFA,
                score = sf?.silhouetteScore ?: 0.0, time = windowText(pm?.silhouettePeak),
                isBest = best == "剪影" || best == "silhouette"
            ),
            SceneRowShareData(
                name = "延时", emoji = "🎬", emojiBg = 0xFFE8F5FC, color = 0xFF4DA8DA,
                score = sf?.timelapseScore ?: 0.0,
                time = if (ta != null && ta.startTime.isNotEmpty() && ta.endTime.isNotEmpty()) "${ta.startTime}-${ta.endTime}" else "--",
                isBest = best == "延时" || best == "timelapse"
            )
        )
    }

    /**
     * Builds the sunrise long image; unlike the sunset version it needs local values that several
     * fields share, so it uses a block body.
     */
    fun buildSunrisePredictionData(
        result: SunriseEvaluateResult?,
        locationName: String,
        date: String,
        sceneTag: String,
        locations: List<LocationRecommendation>,
        userShareQrEnabled: Boolean
    ): SunrisePredictionShareData {
        // Requires a non-null mist assessment that is explicitly applicable; a null result counts
        // as not applicable, which removes the mist scene row and switches the title to the
        // four-scene variant.
        val morningApplicable = result?.morningMist?.applicable == true
        // The same score drives both the displayed wake-up score and its colour, so the two always
        // agree.
        val worthScore = result?.wakeUpAdvice?.worthGettingUpScore ?: 0.0
        // Computed once and passed both to the time summary and to visibleSunriseTime, keeping the
        // two consistent.
        val visibleSunrise = extractVisibleSunrise(result)
        // mistProbabilityText scales the 0..1 probability and rounds it: 0.375 → 37.5 → 38 →
        // "38%". When mist is not applicable the text is empty even if a probability exists.
        return SunrisePredictionShareData(
            score = result?.score ?: 0.0,
            level = result?.level ?: "",
            locationName = locationName,
            date = date,
            timeSummary = buildSunriseTimeSummary(date, result?.sunriseTime ?: "", visibleSunrise),
            sceneTag = sceneTag,
            morningGlowProbability = probabilityPercent(result?.morningProbability?.overall).toDouble(),
            burnLevel = result?.burnskyIntensity?.level ?: 1,
            burnDurationText = result?.burnskyIntensity?.durationEstimate?.takeIf { it.isNotEmpty() } ?: "暂无预估",
            primaryColors = extractSunriseColors(result),
            subMetrics = buildSunriseSubMetrics(result),
            recommendLocation = extractRecommendLocation(locations),
            wakeUpScore = worthScore,
            wakeUpVerdict = buildSunriseVerdict(result),
            wakeUpColor = parseHex(getWakeUpAdviceColor(worthScore, false)),
            wakeUpReason = buildSunriseDecisionReason(result),
            departBefore = result?.wakeUpAdvice?.departBefore ?: "",
            arriveBy = result?.wakeUpAdvice?.arriveBy ?: "",
            wakeUpAt = result?.wakeUpAdvice?.wakeUpAt ?: "",
            sunriseTime = result?.sunriseTime ?: "",
            visibleSunriseTime = visibleSunrise,
            sceneRows = extractSunriseSceneRows(result, morningApplicable),
            sceneTitle = if (morningApplicable) "五维拍摄场景适配度" else "四维拍摄场景适配度",
            mistApplicable = morningApplicable,
            mistProbabilityText = if (morningApplicable) "${((result?.morningMist?.probability ?: 0.0) * 100).roundToLong()}%" else "",
            mistVerdict = result?.morningMist?.verdict ?: "",
            mistRiskEmoji = getMistRiskEmoji(result?.morningMist?.risk),
            mistRiskColor = parseHex(getMistRiskColor(result?.morningMist?.risk, false)),
            mistFactors = buildSunriseMistFactors(result?.morningMist),
            clarityRows = buildSunriseClarityRows(result),
            riskItems = buildSunriseRiskItems(result),
            brand = ShareCardConfig.brandBlock("result", userShareQrEnabled, "让每一次日出，都值得早起")
        )
    }

    /**
     * Same rules as extractPrimaryColors, but the empty fallback has two preset entries instead of
     * one.
     */
    fun extractSunriseColors(result: SunriseEvaluateResult?): List<ColorShareData> {
        val names = result?.colorPrediction?.primaryColors ?: emptyList()
        if (names.isEmpty()) return listOf(
            ColorShareData("暖金", 0xFFF0B840),
            ColorShareData("橙红", 0xFFE74C5E)
        )
        return names.take(4).map { ColorShareData(it, colorToHex(it)) }
    }

    /**
     * The two fractional scores are rounded only for display; the colour uses the unrounded value,
     * so a cloud score of 75.996 shows 76.0 but gets the colour of the 56–76 band.
     */
    fun buildSunriseSubMetrics(result: SunriseEvaluateResult?): List<SunriseSubMetricShareData> {
        val clarity = getSunriseClarityScore(result)
        val cloud = getSunriseCloudConditionScore(result)
        // The burn score is converted to Double without rounding and is passed as is.
        val burn = getSunriseBurnScore(result).toDouble()
        return listOf(
            SunriseSubMetricShareData("云层条件", round2(cloud), scoreColorValue(cloud)),
            SunriseSubMetricShareData("近地通透", round2(clarity), scoreColorValue(clarity)),
            SunriseSubMetricShareData("朝霞强度", burn, scoreColorValue(burn))
        )
    }

    /**
     * Each factor is rounded to a whole number but kept as a Double, so 62.5 becomes 63.0; a null
     * assessment yields three zeros.
     */
    fun buildSunriseMistFactors(mist: MorningMistAssessment?): List<SunriseMistFactorShareData> =
        listOf(
            SunriseMistFactorShareData("水汽", (mist?.waterVaporScore ?: 0.0).roundToLong().toDouble()),
            SunriseMistFactorShareData("静稳", (mist?.stabilityScore ?: 0.0).roundToLong().toDouble()),
            SunriseMistFactorShareData("冷却", (mist?.coolingScore ?: 0.0).roundToLong().toDouble())
        )

    /**
     * Without a sunrise time the date is returned alone; otherwise the sunrise is appended, and
     * the visible time is added in parentheses only when extractVisibleSunrise returned one, e.g.
     * "… · 日出 05:42（可见 05:51）".
     */
    fun buildSunriseTimeSummary(date: String, sunriseTime: String, visibleSunrise: String): String {
        if (sunriseTime.isEmpty()) return date
        return if (visibleSunrise.isEmpty()) "$date · 日出 $sunriseTime"
        else "$date · 日出 $sunriseTime（可见 $visibleSunrise）"
    }

    /**
     * Returns an empty string when the visible time is missing or equals the sunrise time, so the
     * summary never repeats the same time twice.
     */
    fun extractVisibleSunrise(result: SunriseEvaluateResult?): String {
        val visible = result?.visibleSunriseTime ?: ""
        val sunrise = result?.sunriseTime ?: ""
        return if (visible.isNotEmpty() && visible != sunrise) visible else ""
    }

    /**
     * Builds five rows in a fixed order and removes the mist row when mist does not apply, so the
     * count matches the "五维"/"四维" title chosen by the caller.
     */
    fun extractSunriseSceneRows(
        result: SunriseEvaluateResult?,
        mistApplicable: Boolean
    ): List<SceneRowShareData> {
        val sf = result?.sceneFitness
        val pm = result?.peakMoment
        val ta = result?.timelapseAdvice
        // Same best-scene resolution as the sunset rows; the morning-glow row also accepts
        // "fire_cloud", since it reads the same fireCloudScore field.
        val best = sf?.bestSceneName?.takeIf { it.isNotEmpty() } ?: sf?.bestScene ?: ""

        fun windowText(w: TimeWindow?): String =
            if (w == null || w.start.isEmpty() || w.end.isEmpty()) "--" else "${w.start}-${w.end}"

        // A mutable list is needed because the mist row may be removed below.
        val rows = mutableListOf(
            SceneRowShareData(
                name = "朝霞", emoji = "🌅", emojiBg = 0xFFFFF4E0, color = 0xFFE74C5E,
                score = sf?.fireCloudScore ?: 0.0, time = windowText(pm?.fireCloudPeak),
                isBest = best == "朝霞" || best == "morning_glow" || best == "fire_cloud"
            ),
            SceneRowShareData(
                name = "日出圆盘", emoji = "☀️", emojiBg = 0xFFFFF8E1, color = 0xFFE07A1F,
                score = sf?.sunDiscScore ?: 0.0, time = windowText(pm?.sunDiscPeak),
                isBest = best == "日出圆盘" || best == "sun_disc"
            ),
            SceneRowShareData(
                name = "云海晨雾", emoji = "☁️", emojiBg = 0xFFEAF4F8, color = 0xFF5C8FAF,
                score = sf?.seaOfCloudsScore ?: 0.0, time = windowText(pm?.mistBurnOff),
                isBest = best == "云海晨雾" || best == "sea_of_clouds"
            ),
            SceneRowShareData(
                name = "剪影", emoji = "👤", emojiBg = 0xFFF3F0FE, color = 0xFFA78BFA,
                score = sf?.silhouetteScore ?: 0.0, time = windowText(pm?.silhouettePeak),
                isBest = best == "剪影" || best == "silhouette"
            ),
            SceneRowShareData(
                name = "延时", emoji = "🎬", emojiBg = 0xFFE8F5FC, color = 0xFF4DA8DA,
                score = sf?.timelapseScore ?: 0.0,
                time = if (ta != null && ta.startTime.isNotEmpty() && ta.endTime.isNotEmpty()) "${ta.startTime}-${ta.endTime}" else "--",
                isBest = best == "延时" || best == "timelapse"
            )
        )

        // Removal matches on the display name, so renaming that row's name without updating this
        // check would leave the row in place.
        if (!mistApplicable) rows.removeAll { it.name == "云海晨雾" }
        return rows
    }

    /**
     * Humidity comes from the near-ground data first, then the result's general humidity, then
     * 0.0; the dew-point spread and visibility have no second source.
     */
    fun buildSunriseClarityRows(result: SunriseEvaluateResult?): List<SunriseClarityShareData> {
        val ngc = result?.nearGroundClarity
        val humidity = ngc?.relativeHumidity ?: result?.humidity ?: 0.0
        // Humidity 67.5 is shown as "68%" and a dew-point spread of 2.46 as "2.5℃" via decimal1.
        return listOf(
            SunriseClarityShareData("相对湿度", "${humidity.roundToLong()}%"),
            SunriseClarityShareData("露点差", "${decimal1(ngc?.dewPointSpread ?: 0.0)}℃"),
            SunriseClarityShareData("能见度", "${decimal1(ngc?.visibilityKm ?: 0.0)}km")
        )
    }

    /**
     * Only re-wraps each item; count and order come straight from getSunriseMorningRiskItems.
     */
    fun buildSunriseRiskItems(result: SunriseEvaluateResult?): List<SunriseRiskShareData> =
        getSunriseMorningRiskItems(result).map { SunriseRiskShareData(it.icon, it.text, it.warn) }

    // ═══════════════ 拍摄内容解析长图 ═══════════════

    fun aestheticTagColorValue(tag: String?): Long = when (tag) {
        "excellent" -> 0xFF1E8E54
        "good" -> 0xFFC47E00
        "fair" -> 0xFF4DA8DA
        else -> 0xFF6B7280
    }

    /**
     * Keyed on the same tags as aestheticTagColorValue; null or any unknown tag gets the default
     * background.
     */
    fun aestheticTagBgValue(tag: String?): Long = when (tag) {
        "fair" -> 0xFFE8F5FC
        "good" -> 0xFFFFF5EC
        "excellent" -> 0xFFE8F8EE
        else -> 0xFFF5F6FA
    }

    fun buildArchiveData(
        detail: ArchiveDetail,
        photoBitmap: Bitmap?,
        userShareQrEnabled: Boolean
    ): ArchiveShareData {
        // An empty tag is turned into null so the text, colour and background all take their
        // default branches together.
        val tag = detail.aestheticTag?.takeIf { it.isNotEmpty() }
        // Missing optional archive fields become empty strings; shootTime is passed to timeOfDay
        // as "" so the time simply comes back empty.
        return ArchiveShareData(
            photoBitmap = photoBitmap?.toImageBitmap(),
            dateDisplay = dateCn(detail.evaluateDate),
            timeDisplay = timeOfDay(detail.shootTime ?: ""),
            shootAddress = detail.shootAddress ?: "",
            photoQualityScore = detail.photoQualityScore,
            aestheticTagText = tag?.let { aestheticTagToText(it) } ?: "",
            aestheticTagColor = aestheticTagColorValue(tag),
            aestheticTagBg = aestheticTagBgValue(tag),
            actualScene = detail.actualScene ?: "",
            analysis = detail.analysis ?: "",
            mentorMessage = detail.mentorMessage ?: "",
            brand = ShareCardConfig.brandBlock("archive", userShareQrEnabled)
        )
    }

    /** "y-M-d" → "y年M月d日"；格式不符时原样返回。 */
    fun dateCn(date: String): String {
        // Needs exactly three dash-separated parts that all parse as integers; anything else
        // returns the input unchanged.
        val p = date.split("-")
        if (p.size != 3) return date
        val y = p[0].toIntOrNull() ?: return date
        val m = p[1].toIntOrNull() ?: return date
        val d = p[2].toIntOrNull() ?: return date
        // Parsing drops leading zeros, so a month part "03" and day part "05" are shown as 3月5日.
        return "${y}年${m}月${d}日"
    }

    /** "日期 时:分" → "HH:mm"；格式不符时返回空串。 */
    fun timeOfDay(dateTime: String): String {
        // Only the second space-separated token is read; a double space makes it empty and the
        // result is "".
        if (dateTime.isEmpty()) return ""
        val parts = dateTime.split(" ")
        if (parts.size < 2) return ""
        // Extra fields such as seconds are ignored: "7:5:30" gives hours 7 and minutes 5.
        val hm = parts[1].split(":")
        if (hm.size < 2) return ""
        val h = hm[0].toIntOrNull() ?: return ""
        val m = hm[1].toIntOrNull() ?: return ""
        // Pads both parts to two digits, so hours 7 and minutes 5 become "07:05"; out-of-range
        // values such as 25 are not rejected.
        return "%02d:%02d".format(h, m)
    }

    // ═══════════════ 日出低分建议卡 ═══════════════

    fun buildSunriseLowScoreData(
        result: SunriseEvaluateResult?,
        locationName: String,
        dateTime: String,
        userShareQrEnabled: Boolean
    ): SunriseLowScoreShareData = SunriseLowScoreShareData(
        score = result?.score ?: 0.0,
        locationName = locationName,
        dateTime = dateTime,
        sunriseTime = result?.sunriseTime ?: "",
        verdictTitle = "不必勉强起早",
        verdictSub = "天公不作美，强行早起大概率扑空",
        constraintTitle = "明早主要制约",
        constraintHeadline = getSunriseConstraintHeadline(result),
        constraintFactors = getSunriseConstraintFactors(result).map {
            // Each domain factor is copied field for field; unlike the sunset version there is no
            // fallback entry and no cap here, so the count is whatever getSunriseConstraintFactors
            // returns.
            ConstraintFactorShareData(it.icon, it.text, it.metric)
        },
        clarityScore = getSunriseClarityScore(result),
        visibilityKm = result?.nearGroundClarity?.visibilityKm ?: 0.0,
        pm25 = result?.aqi?.pm25 ?: 0.0,
        humidity = result?.nearGroundClarity?.relativeHumidity ?: (result?.humidity ?: 0.0),
        dewPointSpread = result?.nearGroundClarity?.dewPointSpread ?: 0.0,
        aod = result?.aqi?.aod ?: 0.0,
        windScale = getWindScale(result?.wind),
        riskItems = buildSunriseRiskItems(result),
        planItems = listOf(
            SunrisePlanShareData("📅", "换个日子", "换个日子，朝霞或许有惊喜"),
            SunrisePlanShareData("📍", "换个机位", "换东向开阔水岸，日出更好拍"),
            SunrisePlanShareData("📚", "攒点经验", "复习云海机位与蓝调构图")
        ),
        brand = ShareCardConfig.brandBlock(
            "lowScore", userShareQrEnabled, "让每一次日出，都值得早起"
        )
    )
}
