/*
 * Turns sunset and sunrise evaluation results, dates and raw weather values into ready-to-show
 * text, view objects and color strings for the home screen. Colors are read from AppColors or
 * ScoreLevel and written as "#AARRGGBB" or rgba text. Numbers go through jsStr, so whole values
 * print without a trailing ".0". The functions keep no state between calls, and the date helpers
 * read the default Calendar when called, so "today" follows the device clock and time zone. A null
 * result gives an empty list, a null view, zero or fallback text instead of throwing.
 */
package com.jaltara.snapwhen.domain.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.jaltara.snapwhen.data.model.CoverageNotice
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

const val CONSTRAINT_PREVIEW_COUNT = 2

/**
 * Matches a run of digits, optionally followed by whitespace, then one of four building, unit or
 * room suffixes. truncateToPlaceLevel cuts the text at the first such match.
 */
private val PLACE_LEVEL_REGEX = Regex("\\d+(\\s*号楼|\\s*单元|\\s*室|\\s*栋)")

/** 颜色码格式化：ARGB -> "#AARRGGBB"。 */
private fun Color.toHexString(): String = "#%08X".format(Locale.US, this.toArgb())

/** 两位小数四舍五入。 */
private fun roundTo2(value: Double): Double = Math.round(value * 100) / 100.0

/** 模拟 JS 中 Number 拼接的 toString（去掉 Double 多余的 .0）。 */
private fun Double.jsStr(): String =
    if (this.isNaN()) "NaN"
    else if (this.isInfinite()) if (this > 0) "Infinity" else "-Infinity"
    else if (this == kotlin.math.floor(this) && kotlin.math.abs(this) < 1e15) this.toLong().toString()
    else this.toString()

/** 日期格式化 YYYY-MM-DD。 */
fun formatDate(date: Date): String {
    // Calendar.getInstance uses the default time zone, so the day shown is the local day, not the
    // UTC day.
    val cal = Calendar.getInstance()
    cal.time = date
    val y = cal.get(Calendar.YEAR)
    // Calendar.MONTH is zero-based, so 1 is added, and padding gives two digits, e.g. month index
    // 2 and day 5 become "03" and "05".
    val m = (cal.get(Calendar.MONTH) + 1).toString().padStart(2, '0')
    val d = cal.get(Calendar.DATE).toString().padStart(2, '0')
    return "$y-$m-$d"
}

/** 日期格式化 YYYY/MM/DD。 */
fun formatDisplayDate(date: Date): String {
    val cal = Calendar.getInstance()
    cal.time = date
    val y = cal.get(Calendar.YEAR)
    val m = (cal.get(Calendar.MONTH) + 1).toString().padStart(2, '0')
    val d = cal.get(Calendar.DATE).toString().padStart(2, '0')
    return "$y/$m/$d"
}

/** 首页日期展示（MM月DD日 周几）。 */
fun formatHomeDateDisplay(dateObj: Date): String {
    val cal = Calendar.getInstance()
    cal.time = dateObj
    val m = (cal.get(Calendar.MONTH) + 1).toString().padStart(2, '0')
    val d = cal.get(Calendar.DATE).toString().padStart(2, '0')
    val weekDays = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes a list that
    // starts with Sunday.
    val dow = weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1]
    return "${m}月${d}日 $dow"
}

/** 周几。 */
fun getWeekDay(dateObj: Date): String {
    val cal = Calendar.getInstance()
    cal.time = dateObj
    val weekDays = listOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
    return weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1]
}

/** 记录日期格式化（ISO 时间 -> "MM月DD日 HH:MM"）。 */
fun formatRecordDate(iso: String): String {
    // Expects "YYYY-MM-DDTHH:MM:SS..." or the same with a space and returns "MM月DD日 HH:MM".
    // Seconds and any zone suffix are dropped because only the first two colon fields are kept.
    if (iso.isEmpty()) return ""
    val parts = iso.replace('T', ' ').split(" ")
    // Text with no time part, or with a date that does not split into three fields, comes back
    // unchanged.
    if (parts.size < 2) return iso
    val dateParts = parts[0].split("-")
    if (dateParts.size != 3) return iso
    val timeParts = parts[1].split(":")
    // A time token without a colon is kept whole.
    val timeStr = if (timeParts.size >= 2) "${timeParts[0]}:${timeParts[1]}" else parts[1]
    return "${dateParts[1]}月${dateParts[2]}日 $timeStr"
}

/**
 * Keeps only the part before the first building or unit number and trims it, e.g. "某小区5栋2单元"
 * becomes "某小区". Text with no match is returned as is, and empty input gives "".
 */
fun truncateToPlaceLevel(place: String): String {
    if (place.isEmpty()) return ""
    val match = PLACE_LEVEL_REGEX.find(place)
    return if (match != null && match.range.first >= 0) place.substring(0, match.range.first).trim() else place
}

/**
 * Scores each address: road, premises and place name add 2 each, and sub-locality adds 1. The
 * strict ">" keeps the earliest address among ties. Because bestScore starts at 0, a list whose
 * entries all score 0 returns its first element. An empty list gives a GeoAddress built with its
 * no-argument constructor.
 */
fun pickMostDetailedAddress(addresses: List<GeoAddress>): GeoAddress {
    var best: GeoAddress = addresses.firstOrNull() ?: return GeoAddress()
    var bestScore = 0
    for (addr in addresses) {
        var score = 0
        if (!addr.roadName.isNullOrEmpty()) score += 2
        if (!addr.premises.isNullOrEmpty()) score += 2
        if (!addr.placeName.isNullOrEmpty()) score += 2
        if (!addr.subLocality.isNullOrEmpty()) score += 1
        if (score > bestScore) { bestScore = score; best = addr }
    }
    return best
}

/**
 * Joins segments while dropping overlap. Each segment is compared with the whole text joined so
 * far. Example ["X市", "X市Y区", "Z路"]: "X市" is added, "X市Y区" contains it and replaces it, and "Z路"
 * is appended, giving "X市Y区Z路".
 */
fun deduplicateAddressParts(segments: List<String>): String {
    val parts = mutableListOf<String>()
    var accumulated = ""
    for (seg in segments) {
        if (seg.isEmpty()) continue
        // A segment already found anywhere in the joined text is a duplicate and is skipped.
        if (accumulated.isNotEmpty() && accumulated.contains(seg)) continue
        // A segment that contains everything so far replaces all earlier parts instead of
        // repeating them.
        if (accumulated.isNotEmpty() && seg.contains(accumulated)) {
            parts.clear(); parts.add(seg); accumulated = seg; continue
        }
        parts.add(seg); accumulated += seg
    }
    return parts.joinToString("")
}

fun getShortAddress(
    addressCity: String,
    addressDistrict: String,
    addressPlace: String,
    address: String,
): String {
    // The structured city, district and place fields are preferred. The free-form address is used
    // only when all three are empty.
    if (addressCity.isNotEmpty() || addressDistrict.isNotEmpty() || addressPlace.isNotEmpty()) {
        val result = deduplicateAddressParts(listOf(addressCity, addressDistrict, addressPlace))
        if (result.isNotEmpty()) return result
    }
    return address
}

/**
 * The score is rounded to an Int to pick the level color. The RGB channels are split from its ARGB
 * int, and alpha is printed through jsStr, so alpha 1.0 gives "rgba(r,g,b,1)" and 0.5 gives
 * "rgba(r,g,b,0.5)".
 */
fun getScoreColorRgba(score: Double, alpha: Double, dark: Boolean): String {
    val c = ScoreLevel.color(score.roundToInt(), dark)
    val r = android.graphics.Color.red(c.toArgb())
    val g = android.graphics.Color.green(c.toArgb())
    val b = android.graphics.Color.blue(c.toArgb())
    return "rgba($r,$g,$b,${alpha.jsStr()})"
}

/** 低分模式阈值。 */
private const val LOW_SCORE_THRESHOLD = 30

/**
 * The range is (0, 30], so a score of 0 is never low-score mode. This matters because missing
 * results are mapped to 0.0 below. Examples: 30 gives true, 30.5 gives false, 0 gives false.
 */
fun isLowScoreByScore(score: Double): Boolean = score > 0 && score <= LOW_SCORE_THRESHOLD

fun isLowScoreMode(result: SunsetEvaluateResult?): Boolean =
    isLowScoreByScore(result?.score ?: 0.0)

fun isSunriseLowScoreMode(result: SunriseEvaluateResult?): Boolean =
    isLowScoreByScore(result?.score ?: 0.0)

/** 限制因子（画面杀手）。 */
fun getConstraintFactors(result: SunsetEvaluateResult?): List<ConstraintFactor> {
    // Each check runs on its own in a fixed order, so the list order is the display order and
    // several factors can appear together. A null result gives an empty list. A non-null result
    // always gets at least the generic fallback entry.
    val factors = mutableListOf<ConstraintFactor>()
    if (result == null) return factors
    if (result.cloudAnalysis.total > 60) {
        // The cloud percentage is rounded to two decimals and printed without ".0", e.g. 72.456
        // shows as "72.46" and 80.0 as "80".
        factors.add(ConstraintFactor("☁️", "云层厚重，日落将被遮蔽", "云量 ${roundTo2(result.cloudAnalysis.total).jsStr()}%"))
    }
    if (result.clarityScore < 50) {
        factors.add(ConstraintFactor("🌫️", "能见度欠佳，画面易发蒙", "通透 ${result.clarityScore.jsStr()}分"))
    }
    if (result.burnskyIntensity.level <= 2) {
        factors.add(ConstraintFactor("🔥", "无明显烧天，色彩平淡", ""))
    }
    if (result.aqi.pm25 > 75) {
        factors.add(ConstraintFactor("💨", "空气质量较差，画面易发灰", "PM2.5 ${result.aqi.pm25.jsStr()}"))
    }
    // getWindScale is called again to build the label, so the check and the shown level use the
    // same input.
    if (getWindScale(result.wind) >= 5) {
        factors.add(ConstraintFactor("🌬️", "风力较大，设备不易稳固", "${getWindScale(result.wind)}级"))
    }
    if (result.humidity > 80) {
        factors.add(ConstraintFactor("💧", "湿度较高，镜头易起雾", "湿度 ${roundTo2(result.humidity).jsStr()}%"))
    }
    if (factors.isEmpty()) {
        factors.add(ConstraintFactor("☁️", "整体拍摄条件欠佳", ""))
    }
    return factors
}

/**
 * Same idea as the sunset list, but cloud, intensity, mist, air quality and equipment risk may
 * each be null, and each is checked before use.
 */
fun getSunriseConstraintFactors(result: SunriseEvaluateResult?): List<ConstraintFactor> {
    val factors = mutableListOf<ConstraintFactor>()
    if (result == null) return factors
    val cloud = result.cloudAnalysis
    // The two cloud entries exclude each other. With low cloud 70 and total 90, only the low-cloud
    // entry appears. Math.round gives a whole number, so no decimals are shown.
    if (cloud != null && cloud.low > 60) {
        factors.add(ConstraintFactor("⛅", "低云厚重，东向地平线受阻", "低云 ${Math.round(cloud.low)}%"))
    }
    if (cloud != null && cloud.total > 60 && cloud.low <= 60) {
        factors.add(ConstraintFactor("☁️", "云层厚重，朝霞将被遮蔽", "云量 ${Math.round(cloud.total)}%"))
    }
    if (result.clarityScore < 50) {
        factors.add(ConstraintFactor("🌫️", "近地通透度差，远景易发蒙", "通透 ${result.clarityScore.jsStr()}分"))
    }
    if (result.burnskyIntensity != null && result.burnskyIntensity.level <= 2) {
        factors.add(ConstraintFactor("🔥", "朝霞强度弱，色彩平淡", ""))
    }
    val mist = result.morningMist
    // Only counted when mist applies. A probability of 0.25 is shown as "概率 25%".
    if (mist != null && mist.applicable && mist.probability < 0.3) {
        factors.add(ConstraintFactor("🫧", "云海概率偏低，晨雾不成规模", "概率 ${Math.round(mist.probability * 100)}%"))
    }
    if (result.aqi != null && result.aqi.pm25 > 75) {
        factors.add(ConstraintFactor("💨", "空气质量较差，画面易发灰", "PM2.5 ${result.aqi.pm25.jsStr()}"))
    }
    if (getWindScale(result.wind) >= 5) {
        factors.add(ConstraintFactor("🌬️", "风力较大，设备不易稳固", "${getWindScale(result.wind)}级"))
    }
    // Any level other than empty or "NONE" adds an entry, and getEquipmentRiskText turns the level
    // into its label, e.g. "HIGH" gives "需重点防护".
    if (result.equipmentRisk != null && !result.equipmentRisk.riskLevel.isNullOrEmpty() && result.equipmentRisk.riskLevel != "NONE") {
        factors.add(ConstraintFactor("💧", "镜头结露风险，建议提前取出器材适温", getEquipmentRiskText(result.equipmentRisk.riskLevel ?: "")))
    }
    if (factors.isEmpty()) {
        factors.add(ConstraintFactor("☁️", "整体拍摄条件欠佳", ""))
    }
    return factors
}

/** 低分模式标题：优先使用后端 scoreConstraint，否则按云量与通透度给出。 */
fun getSunsetConstraintHeadline(result: SunsetEvaluateResult?): String {
    // Backend text is checked before the null-result fallback, so any non-empty output of
    // humanizeScoreConstraint wins even when result is null. Otherwise the rules apply in order:
    // low cloud, then total cloud, then clarity. With low 50 and total 85, the total-cloud
    // headline is chosen.
    val fromBackend = humanizeScoreConstraint(result?.scoreConstraint)
    if (fromBackend.isNotEmpty()) return fromBackend
    if (result == null) return "综合气象条件不足，今日不具备出片窗口"
    val low = result.cloudAnalysis.low
    val total = result.cloudAnalysis.total
    if (low > 60) return "低云 ${Math.round(low)}% 覆盖西向地平线，日落圆盘与晚霞均无机会"
    if (total > 80) return "总云量 ${Math.round(total)}%，云层厚实，晚霞难以染色"
    if (result.clarityScore < 40) return "通透度仅 ${result.clarityScore.jsStr()} 分，远景发灰、色彩发闷"
    return "综合气象条件不足，今日不具备出片窗口"
}

fun getSunriseConstraintHeadline(result: SunriseEvaluateResult?): String {
    val fromBackend = humanizeSunriseScoreConstraint(result?.scoreConstraint)
    if (fromBackend.isNotEmpty()) return fromBackend
    if (result == null) return "明早气象条件不足，不具备出片窗口"
    val cloud = result.cloudAnalysis
    // Missing cloud analysis counts as 0%, so neither cloud rule fires and clarity alone decides.
    val total = cloud?.total ?: 0.0
    val low = cloud?.low ?: 0.0
    if (low > 60) return "低云 ${Math.round(low)}% 覆盖东向地平线，朝霞与日出圆盘均无机会"
    if (total > 80) return "总云量 ${Math.round(total)}%，云层厚实，朝霞难以染色"
    if (result.clarityScore < 40) return "近地通透度仅 ${result.clarityScore.jsStr()} 分，远景发蒙"
    return "明早气象条件不足，不具备出片窗口"
}

/**
 * Two values give "start-end", a single value is returned alone, and none gives "--".
 */
fun formatTimeRange(start: String?, end: String?): String {
    if (start.isNullOrEmpty() && end.isNullOrEmpty()) return "--"
    if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) return "$start-$end"
    if (!start.isNullOrEmpty()) return start
    if (!end.isNullOrEmpty()) return end
    return "--"
}

/**
 * Unknown keys are returned unchanged, so new scene keys still show up as text.
 */
fun getSceneName(sceneKey: String): String = when (sceneKey) {
    "sun_disc" -> "落日圆盘"
    "silhouette" -> "剪影"
    "fire_cloud" -> "火烧云"
    "timelapse" -> "延时摄影"
    else -> sceneKey
}

/**
 * Any status other than "IN_WINDOW" or "EXPIRED", null included, gets the blue style. The same
 * three-way split is used by the background, accent and icon helpers below.
 */
fun getTimelinessTextColor(status: String?, dark: Boolean): String = when (status) {
    "IN_WINDOW" -> AppColors.textOrange(dark).toHexString()
    "EXPIRED" -> AppColors.textTertiary(dark).toHexString()
    else -> AppColors.statusBlue(dark).toHexString()
}

fun getTimelinessBgColor(status: String?, dark: Boolean): String = when (status) {
    "IN_WINDOW" -> AppColors.primaryLighter(dark).toHexString()
    "EXPIRED" -> AppColors.backgroundSecondary(dark).toHexString()
    else -> AppColors.infoBg(dark).toHexString()
}

fun getTimelinessAccentColor(status: String?, dark: Boolean): String = when (status) {
    "IN_WINDOW" -> AppColors.primary.toHexString()
    "EXPIRED" -> AppColors.border(dark).toHexString()
    else -> AppColors.statusBlue(dark).toHexString()
}

fun getTimelinessIcon(status: String?): String = when (status) {
    "IN_WINDOW" -> "🔴"
    "EXPIRED" -> "⌛"
    else -> "⏳"
}

/**
 * A non-empty label from the result overrides the built-in titles. A null sceneName leaves the
 * scene part blank.
 */
fun getTimelinessTitle(status: String?, label: String?, sceneName: String?): String {
    if (!label.isNullOrEmpty()) return label
    if (status == "IN_WINDOW") return "现在正是${sceneName ?: ""}最佳时段"
    if (status == "EXPIRED") return "最佳时段已过"
    return "最佳时段还没到"
}

/**
 * Example: windowStart "17:30", windowEnd "18:10" and 12.0 minutes give "最佳时段 17:30-18:10 · 还剩 12
 * 分钟". A value of -5 gives "已过 5 分钟", and exactly 0 gives "窗口即将结束".
 */
fun getTimelinessSubtitle(status: String?, windowStart: String?, windowEnd: String?, minutesFromEnd: Double?): String {
    val range = if (!windowStart.isNullOrEmpty() && !windowEnd.isNullOrEmpty()) "最佳时段 $windowStart-$windowEnd" else ""
    val relative = when {
        minutesFromEnd == null -> ""
        minutesFromEnd > 0 -> "还剩 ${minutesFromEnd.jsStr()} 分钟"
        minutesFromEnd < 0 -> "已过 ${abs(minutesFromEnd).jsStr()} 分钟"
        else -> "窗口即将结束"
    }
    // The " · " separator is used only when both parts exist. Otherwise the one non-empty part is
    // returned, or "" if both are empty.
    return if (range.isNotEmpty() && relative.isNotEmpty()) "$range · $relative" else range.ifEmpty { relative }
}

/**
 * Returns null, which hides the card, when timeliness is missing or its status is empty. Every
 * field is derived from the same status, so colors, icon and text stay consistent. The highlight
 * flag is true only inside the window.
 */
fun buildTimelinessView(result: SunsetEvaluateResult?, dark: Boolean): TimelinessView? {
    val t = result?.timeliness ?: return null
    if (t.status.isEmpty()) return null
    val name = getSceneName(t.sceneKey)
    return TimelinessView(
        status = t.status,
        icon = getTimelinessIcon(t.status),
        title = getTimelinessTitle(t.status, t.label, name),
        subtitle = getTimelinessSubtitle(t.status, t.windowStart, t.windowEnd, t.minutesFromEnd),
        textColor = getTimelinessTextColor(t.status, dark),
        subTextColor = AppColors.textSecondary(dark).toHexString(),
        bgColor = getTimelinessBgColor(t.status, dark),
        accentColor = getTimelinessAccentColor(t.status, dark),
        highlight = t.status == "IN_WINDOW",
    )
}

/**
 * Returns null for a missing hint, an empty type or "NORMAL". "SKIP" uses muted colors and a
 * finish-flag icon, "CONFIRM" uses a fire icon, and any other type uses a crystal-ball icon. Every
 * type except "SKIP" gets the orange styling.
 */
fun buildLateGlowView(result: SunsetEvaluateResult?, dark: Boolean): LateGlowView? {
    val h = result?.lateGlowHint ?: return null
    if (h.type.isEmpty() || h.type == "NORMAL") return null
    val isSkip = h.type == "SKIP"
    return LateGlowView(
        type = h.type,
        icon = if (isSkip) "🏁" else if (h.type == "CONFIRM") "🔥" else "🔮",
        title = h.label?.ifEmpty { null } ?: if (isSkip) "今天可以收工了" else "别急着走，可能还有一波",
        reason = h.reason?.ifEmpty { null } ?: "",
        untilText = h.until?.ifEmpty { null }?.let { "建议留到 $it" } ?: "",
        textColor = (if (isSkip) AppColors.textSecondary(dark) else AppColors.textOrange(dark)).toHexString(),
        bgColor = (if (isSkip) AppColors.backgroundSecondary(dark) else AppColors.primaryLighter(dark)).toHexString(),
        accentColor = (if (isSkip) AppColors.border(dark) else AppColors.primary).toHexString(),
    )
}

/**
 * Sunset and sunrise share one private mapper, so both notices look the same.
 */
fun buildCoverageNoticeView(result: SunsetEvaluateResult?, dark: Boolean): CoverageNoticeView? =
    result?.coverageNotice?.toCoverageNoticeView(dark)

fun buildSunriseCoverageNoticeView(result: SunriseEvaluateResult?, dark: Boolean): CoverageNoticeView? =
    result?.coverageNotice?.toCoverageNoticeView(dark)

/**
 * A notice with an empty title returns null and is not shown, even if it has content.
 */
private fun CoverageNotice.toCoverageNoticeView(dark: Boolean): CoverageNoticeView? {
    if (title.isEmpty()) return null
    return CoverageNoticeView(
        title = title,
        content = content,
        textColor = AppColors.textSecondary(dark).toHexString(),
        bgColor = AppColors.backgroundSecondary(dark).toHexString(),
        accentColor = AppColors.border(dark).toHexString(),
    )
}

/**
 * Takes the highest of the four scene scores, and each missing score counts as 0. A null result or
 * missing scene fitness gives 0.0.
 */
fun getBestSceneScore(result: SunsetEvaluateResult?): Double {
    val sf = result?.sceneFitness
    return maxOf(sf?.fireCloudScore ?: 0.0, sf?.sunDiscScore ?: 0.0, sf?.silhouetteScore ?: 0.0, sf?.timelapseScore ?: 0.0)
}

/**
 * A missing level or level 0 is treated as level 1, so the pointer still has a position.
 */
fun getBurnskyPointerLeftWeight(result: SunsetEvaluateResult?): Int = (result?.burnskyIntensity?.level ?: 0).let { level ->
    getBurnskyPointerLeftWeightByLevel(if (level != 0) level else 1)
}

/**
 * The left weight is 2L-1 and the right weight is 11-2L, so together they always sum to 10. Level
 * 1 gives 1:9 and level 5 gives 9:1, which places a pointer along a ten-part bar.
 */
fun getBurnskyPointerLeftWeightByLevel(level: Int): Int = level * 2 - 1
fun getBurnskyPointerRightWeightByLevel(level: Int): Int = 11 - (level * 2)
fun getBurnskyPointerRightWeight(result: SunsetEvaluateResult?): Int = (result?.burnskyIntensity?.level ?: 0).let {
    getBurnskyPointerRightWeightByLevel(if (it != 0) it else 1)
}

/**
 * Returns local midnight at the start of the next day, using the device time zone.
 */
fun getTomorrowDate(): Date {
    val tomorrow = Calendar.getInstance()
    tomorrow.add(Calendar.DATE, 1)
    tomorrow.set(Calendar.HOUR_OF_DAY, 0)
    tomorrow.set(Calendar.MINUTE, 0)
    tomorrow.set(Calendar.SECOND, 0)
    tomorrow.set(Calendar.MILLISECOND, 0)
    return tomorrow.time
}

/**
 * The level is upper-cased with Locale.ROOT so matching ignores case and does not depend on the
 * device locale. Null or unknown levels give "无风险".
 */
fun getEquipmentRiskText(level: String?): String = when ((level ?: "").uppercase(Locale.ROOT)) {
    "LOW" -> "不必担心"
    "MEDIUM" -> "需留意"
    "HIGH" -> "需重点防护"
    else -> "无风险"
}

/**
 * Uses the same case-insensitive matching. Null or unknown levels get the neutral "数据不足" badge.
 */
fun getConfidenceBadgeStyle(level: String?, dark: Boolean): ConfidenceBadgeStyle = when ((level ?: "").uppercase(Locale.ROOT)) {
    "HIGH" -> ConfidenceBadgeStyle("可放心参考", AppColors.success.toHexString(), AppColors.successBg(dark).toHexString())
    "MEDIUM" -> ConfidenceBadgeStyle("参考为主", AppColors.warning.toHexString(), AppColors.warningBg(dark).toHexString())
    "LOW" -> ConfidenceBadgeStyle("建议以实况为准", AppColors.danger.toHexString(), AppColors.dangerBg(dark).toHexString())
    else -> ConfidenceBadgeStyle("数据不足", AppColors.textTertiary(dark).toHexString(), AppColors.skyLighter(dark).toHexString())
}

/** 跟 getConfidenceBadgeStyle 共享文本。 */
fun getConfidenceLevelText(level: String?, dark: Boolean): String = getConfidenceBadgeStyle(level, dark).text

/**
 * "EXTREME" is shown with the same label as "HIGH".
 */
fun getRiskLevelText(level: String?): String = when ((level ?: "").uppercase(Locale.ROOT)) {
    "LOW" -> "低"
    "MEDIUM" -> "中"
    "HIGH", "EXTREME" -> "高"
    else -> "未知"
}

/** 获取 AQI 颜色（<=35 success, <=75 warning, >75 danger）。 */
fun getAQIColor(pm25: Double): String = when {
    // The bounds are inclusive: 35 gives success and 35.1 gives warning. The danger color starts
    // above 75, the same PM2.5 limit that adds the air-quality constraint factor.
    pm25 <= 35 -> AppColors.success.toHexString()
    pm25 <= 75 -> AppColors.warning.toHexString()
    else -> AppColors.danger.toHexString()
}

/** PM2.5 描述。 */
fun getPM25Desc(pm25: Double): String = when {
    // Bands are checked top-down with inclusive upper bounds, e.g. 15 is "极佳" and 15.5 is "良好".
    pm25 <= 15 -> "极佳·散射适中"
    pm25 <= 35 -> "良好·色彩与能见度佳"
    pm25 <= 75 -> "一般·色彩偏灰"
    else -> "较差·画面发蒙"
}

fun getAodDesc(aod: Double): String = when {
    // An AOD of exactly 0.3 falls in "适中" and 0.31 in "厚".
    aod <= 0.1 -> "薄·色彩清透"
    aod <= 0.3 -> "适中·色彩浓郁"
    aod <= 0.6 -> "厚·色彩浓烈"
    else -> "极厚·色彩发灰"
}

fun getClarityDesc(score: Double): String = when {
    // Higher is better here, with inclusive lower bounds: 80 is "极佳" and 79.9 is "良好".
    score >= 80 -> "极佳"
    score >= 60 -> "良好"
    score >= 40 -> "一般"
    else -> "较差"
}

fun getGlareDesc(score: Double): String = when {
    // A glare score of 45 needs light reduction, while 44 can be shot directly.
    score >= 70 -> "刺眼·需ND镜"
    score >= 45 -> "较刺眼·建议减光"
    score >= 20 -> "柔和可直拍"
    else -> "极柔和"
}

fun getWindDesc(speed: Double): String = when {
    // Inclusive upper bounds: a speed of 5 is still "中风明显", and anything above 8 is "强风·危险".
    speed <= 2 -> "微风"
    speed <= 5 -> "中风明显"
    speed <= 8 -> "大风·注意稳固"
    else -> "强风·危险"
}

fun getHumidityDesc(humidity: Double): String = when {
    // Humidity of 80 is "潮湿", and anything above 80 is the heaviest band, the same cutoff as the
    // humidity constraint factor.
    humidity <= 30 -> "干燥·色彩通透"
    humidity <= 60 -> "适宜拍摄"
    humidity <= 80 -> "潮湿·易起雾"
    else -> "极湿·雾气重"
}

/**
 * Level keys must match exactly in lower case. Unlike the risk helpers, they are not upper-cased
 * first.
 */
fun getLevelTextColor(level: String?, dark: Boolean): String = when (level) {
    "success" -> AppColors.success.toHexString()
    "danger" -> AppColors.danger.toHexString()
    "info" -> AppColors.info.toHexString()
    "warning" -> AppColors.warning.toHexString()
    else -> AppColors.textPrimary(dark).toHexString()
}

fun getLevelBgColor(level: String?, dark: Boolean): String = when (level) {
    "success" -> AppColors.successBg(dark).toHexString()
    "danger" -> AppColors.dangerBg(dark).toHexString()
    "info" -> AppColors.infoBg(dark).toHexString()
    "warning" -> AppColors.warningBg(dark).toHexString()
    else -> AppColors.primaryLighter(dark).toHexString()
}

/**
 * The fallback is a fixed hex value and does not change with the dark flag, unlike the other
 * branches.
 */
fun getLevelTipBgColor(level: String?, dark: Boolean): String = when (level) {
    "success" -> AppColors.successBg(dark).toHexString()
    "danger" -> AppColors.dangerBg(dark).toHexString()
    "info" -> AppColors.infoBg(dark).toHexString()
    "warning" -> AppColors.warningBg(dark).toHexString()
    else -> "#FFF8E1"
}

/**
 * There is no dark parameter, and every branch uses a fixed theme color.
 */
fun getLevelAccentColor(level: String?): String = when (level) {
    "success" -> AppColors.success.toHexString()
    "danger" -> AppColors.danger.toHexString()
    "info" -> AppColors.info.toHexString()
    "warning" -> AppColors.warning.toHexString()
    else -> AppColors.primary.toHexString()
}

/** 列表前缀：有序为序号，无序为圆点。 */
fun getListPrefix(ordered: Boolean, index: Int): String =
    if (ordered) "${index + 1}." else "•"

/**
 * Below 1000 the value is rounded to whole meters. At 1000 and above it is shown in kilometers
 * with one decimal, and Locale.US keeps "." as the decimal mark, e.g. 1540 gives "1.5km". 999.6
 * gives "1000m" because the check uses the value before rounding.
 */
fun formatDistance(distance: Double?): String {
    if (distance == null) return ""
    if (distance < 1000) return "${Math.round(distance)}m"
    return "${"%.1f".format(Locale.US, distance / 1000)}km"
}

/** 日期选择器开始时间：今天 0 点。 */
fun getDatePickerStart(): Date = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.time

/** 日期选择器结束时间：未来 30 天。 */
fun getDatePickerEnd(): Date = Calendar.getInstance().apply { add(Calendar.DATE, 30) }.time

/** 是否是过去日期（不含今天）。 */
fun isPastDate(date: Date): Boolean {
    // Both dates are set to local midnight, so the time of day is ignored and any moment today is
    // not past.
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val d = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    return d.timeInMillis < today.timeInMillis
}

/** 未来 7 天之后 */
fun isFutureDateBeyond7Days(date: Date): Boolean {
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val d = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // The millisecond gap is divided by one day and floored, and only 8 or more whole days ahead
    // return true. A date exactly 7 days ahead returns false.
    val diff = kotlin.math.floor((d.timeInMillis - today.timeInMillis) / (1000.0 * 60 * 60 * 24))
    return diff > 7
}

/** 场景标签（分享卡用）。 */
fun buildShareSceneTag(result: SunsetEvaluateResult?): String {
    if (result == null) return ""
    // The elvis chain only skips nulls. An empty primarySceneName stops the chain and the function
    // returns "".
    val sceneName = result.scene?.primarySceneName
        ?: result.sceneFitness.bestSceneName
        ?: result.sceneFitness.bestScene
    if (sceneName.isNullOrEmpty()) return ""
    val map = mapOf(
        "fire_cloud" to "火烧云",
        "sun_disc" to "落日圆盘",
        "silhouette" to "剪影",
        "timelapse" to "延时",
        "mixed" to "混合",
        "poor" to "条件差",
    )
    // Known keys map to Chinese names, and other names are used as is. "场景" is appended either
    // way.
    return (map[sceneName] ?: sceneName) + "场景"
}

/**
 * Each emoji includes a trailing space so it can be placed directly before the tag name.
 */
fun getSunriseSceneTagEmoji(tag: String): String = when (tag) {
    "sea_of_clouds" -> "☁️ "
    "snow_peak_golden" -> "🏔 "
    "morning_glow" -> "🌅 "
    "mist_ray" -> "✨ "
    "steam_fog" -> "🫧 "
    else -> "🌤 "
}

fun getSunriseSceneTagName(tag: String): String = when (tag) {
    "sea_of_clouds" -> "云海"
    "snow_peak_golden" -> "雪山金顶"
    "morning_glow" -> "朝霞"
    "mist_ray" -> "晨雾光束"
    "steam_fog" -> "水面蒸汽雾"
    else -> "通透晨光"
}

/**
 * When low cloud is known, the score is 100 minus low cloud, rounded and clamped to 0..100, e.g.
 * 35.4 gives 65. Otherwise the overall morning probability as a percent is used.
 */
fun getSunriseCloudConditionScore(result: SunriseEvaluateResult?): Double {
    val v = probabilityPercent(result?.morningProbability?.overall)
    return result?.cloudAnalysis?.low?.let {
        Math.round(100.0 - it).toInt().coerceIn(0, 100).toDouble()
    } ?: v.toDouble()
}

/**
 * Maps intensity levels to a 0..100 style scale in steps of 20, e.g. level 5 gives 100. A missing
 * level gives 0.
 */
fun getSunriseBurnScore(result: SunriseEvaluateResult?): Int =
    (result?.burnskyIntensity?.level ?: 0) * 20

/**
 * Near-ground clarity is preferred over the overall clarity score, and 0.0 is used when both are
 * missing.
 */
fun getSunriseClarityScore(result: SunriseEvaluateResult?): Double =
    result?.nearGroundClarity?.clarityScore ?: result?.clarityScore ?: 0.0

/** 日出晨场风险提示。 */
fun getSunriseMorningRiskItems(result: SunriseEvaluateResult?): List<SunriseRiskItem> {
    // The three specific equipment flags come first. The generic risk-level item is added only
    // when none of them applied, so the same risk is not reported twice.
    val items = mutableListOf<SunriseRiskItem>()
    val risk = result?.equipmentRisk
    if (risk != null) {
        if (risk.lensFogRisk) {
            items.add(SunriseRiskItem("💧", "镜头结露风险 —— 山顶温差大，提前 20 分钟取出器材适温", true))
        }
        if (risk.frostRisk) {
            items.add(SunriseRiskItem("❄", "结霜预警 —— 注意路面结霜与三脚架打滑", true))
        }
        if (risk.lowTemperatureRisk) {
            items.add(SunriseRiskItem("🧤", "低温预警 —— 备用电池保温、手套、暖宝宝", true))
        }
        if (items.isEmpty() && risk.riskLevel.isNotEmpty() && risk.riskLevel != "NONE") {
            items.add(SunriseRiskItem(
                "📷",
                "设备风险等级「${getEquipmentRiskText(risk.riskLevel)}」${if (!risk.advice.isNullOrEmpty()) " —— ${risk.advice}" else ""}",
                false,
            ))
        }
    }
    // Only these three haze verdicts add an item. The final argument is true only for "重度霭", and a
    // missing description falls back to the polarizer tip.
    val verdict = result?.nearGroundClarity?.hazeVerdict ?: ""
    if (verdict == "发白" || verdict == "晨霭" || verdict == "重度霭") {
        val desc = result?.nearGroundClarity?.description ?: "远景易发蒙，建议带偏振镜"
        items.add(SunriseRiskItem(
            "🌫️",
            "近地通透度「$verdict」 —— $desc",
            verdict == "重度霭",
        ))
    }
    return items
}

/** 云海风险 emoji。 */
fun getMistRiskEmoji(risk: String?): String = when (risk) {
    "above_sea_of_clouds" -> "✅"
    "marginal" -> "⚠️"
    "in_mist_light" -> "🌫️"
    "engulfed" -> "⛔"
    else -> "ℹ️"
}

/** 云海风险颜色。 */
fun getMistRiskColor(risk: String?, dark: Boolean): String = when (risk) {
    "above_sea_of_clouds" -> "#5C8FAF"
    "marginal" -> "#D9A02B"
    "in_mist_light", "engulfed" -> "#D9534F"
    else -> AppColors.textSecondary(dark).toHexString()
}

/** 云海风险背景色。 */
fun getMistRiskBgColor(risk: String?, dark: Boolean): String = when (risk) {
    "above_sea_of_clouds" -> "#EAF4F8"
    "marginal" -> AppColors.warningBg(dark).toHexString()
    "in_mist_light", "engulfed" -> AppColors.dangerBg(dark).toHexString()
    else -> AppColors.backgroundSecondary(dark).toHexString()
}

/** 晨起建议色。 */
fun getWakeUpAdviceColor(score: Double, dark: Boolean): String = when {
    // A score of 70 or more gives success and 45 to 69.x gives warning. Lower scores use the
    // neutral secondary text color.
    score >= 70 -> AppColors.success.toHexString()
    score >= 45 -> AppColors.warning.toHexString()
    else -> AppColors.textSecondary(dark).toHexString()
}

/** 晨场标签（分享卡用）。 */
fun buildSunriseShareSceneTag(result: SunriseEvaluateResult?): String {
    // Only the first tag is used. Null or empty tags give "".
    val tags = result?.sceneTags
    if (tags.isNullOrEmpty()) return ""
    return getSunriseSceneTagName(tags[0]) + "场景"
}

/** 分享卡日期时间格式。 */
fun getShareDateTimeText(date: Date): String {
    val cal = Calendar.getInstance()
    cal.time = date
    val y = cal.get(Calendar.YEAR)
    val m = (cal.get(Calendar.MONTH) + 1).toString().padStart(2, '0')
    val d = cal.get(Calendar.DATE).toString().padStart(2, '0')
    return "${y}年${m}月${d}日"
}

/* ---------------------- 概率工具 ---------------------- */

/** 把概率（0~1）转成百分比整数，超出 [0,1] 的值先截断，空值或 NaN 返回 0。 */
fun probabilityPercent(p: Double?): Int {
    // NaN is rejected first because roundToInt throws on NaN. Values outside [0,1] are clamped,
    // e.g. 1.2 gives 100, -0.1 gives 0 and 0.456 gives 46.
    if (p == null || p.isNaN()) return 0
    return (p.coerceIn(0.0, 1.0) * 100).roundToInt()
}

/** 概率文案 */
fun probabilityLevelText(p: Double?): String {
    // Bands use the rounded percent, so 0.749 rounds to 75 and is already "很高".
    val v = probabilityPercent(p)
    return when {
        v >= 75 -> "很高"
        v >= 50 -> "较高"
        v >= 25 -> "一般"
        else -> "较低"
    }
}

/** 概率颜色（高 → 低：success、primary、warning、danger） */
fun probabilityLevelColor(p: Double?): String {
    val v = probabilityPercent(p)
    return when {
        v >= 75 -> AppColors.success.toHexString()
        v >= 50 -> AppColors.primary.toHexString()
        v >= 25 -> AppColors.warning.toHexString()
        else -> AppColors.danger.toHexString()
    }
}

/** 按概率分档的渐变底色 */
fun probabilityGradient(p: Double?): List<Pair<String, Double>> {
    // Each band gives two color stops, at positions 0.0 and 1.0, for a two-color gradient.
    val v = probabilityPercent(p)
    return when {
        v >= 75 -> listOf("#E3F6EC" to 0.0, "#C9EDD9" to 1.0)
        v >= 50 -> listOf("#FFF3E6" to 0.0, "#FFE3C7" to 1.0)
        v >= 25 -> listOf("#FEF6E3" to 0.0, "#FBE9C6" to 1.0)
        else -> listOf("#FDEBEE" to 0.0, "#F8D3D9" to 1.0)
    }
}
