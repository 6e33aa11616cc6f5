/*
 * Turns raw sunrise and sunset evaluation results into display strings, colors and ordered
 * timeline nodes. Small HH:mm helpers shift times, measure gaps and extract sort keys. The two
 * timeline builders rely on these helpers and fall back to 45 minutes before sunrise or sunset
 * when no arrival time is given. Each builder collects its required nodes plus any optional node
 * whose time is present, then passes the list to one shared stable sort by start minute. Color
 * words map to hex by substring match with optional brightness scaling, and the text builders
 * prefer server wording over local fallback phrases. No state is shared; isDateToday,
 * countdownLabel and sunsetDayLabel read the device clock in the default time zone.
 */
package com.jaltara.snapwhen.domain.util

import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.TimelineNode
import com.jaltara.snapwhen.ui.theme.AppColors
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * evaluate 返回结果的展示 builder：时间换算、打卡时间轴、颜色词映射、文案拼接等。
 * 仅组合后端返回的原始字段。
 */

// ─── 时间轴节点用色 ───
private val SUNRISE_ACCENT = Color(0xFFFFB347)       // 日出参考色
private val SUNRISE_ACCENT_DARK = Color(0xFFFF8C42)  // 日出时间轴发车/入场/日出节点色
private val BLUE_HOUR_COLOR = Color(0xFF7C5CFC)      // blueHour / 蓝调 点色（通用）
private val BLUE_HOUR_TEXT = Color(0xFF6A4BD8)       // 蓝调结束节点强调色
private val MIST_COLOR = Color(0xFF5C8FAF)           // mistBurnOff 雾时刻 点/文字色
private val NEUTRAL_NODE_COLOR = Color(0xFFB0B8CC)   // sunset 天文日没节点色

/**
 * 给 HH:mm 时间加/减分钟（负数即减），返回 HH:mm。分钟在 0-1439 环绕。
 * 输入无效（无冒号）则原样返回。
 */
fun shiftHhmm(hhmm: String, delta: Int): String {
    // A string without ':' is returned unchanged, as is one whose first two parts are not
    // integers; any parts after the second are ignored.
    if (hhmm.indexOf(':') < 0) return hhmm
    val parts = hhmm.split(':')
    val h = parts[0].toIntOrNull() ?: return hhmm
    val m = parts[1].toIntOrNull() ?: return hhmm
    var total = h * 60 + m + delta
    // The double modulo keeps negative totals in range: "00:20" shifted by -45 gives -25, then
    // (-25 % 1440 + 1440) % 1440 = 1415, which is "23:35".
    total = ((total % 1440) + 1440) % 1440
    val hh = total / 60
    val mm = total % 60
    val hhText = if (hh < 10) "0$hh" else hh.toString()
    val mmText = if (mm < 10) "0$mm" else mm.toString()
    return "$hhText:$mmText"
}

/** 两个 HH:mm 之间的分钟差（end 早于 start 视作次日，结果进 1440）。 */
fun minutesBetweenHhmm(start: String?, end: String?): Int {
    // Null, empty or unparsable input gives 0, so callers cannot tell bad input from two equal
    // times.
    if (start.isNullOrEmpty() || end.isNullOrEmpty()) return 0
    val s = start.split(':')
    val e = end.split(':')
    if (s.size < 2 || e.size < 2) return 0
    val sh = s[0].toIntOrNull() ?: return 0
    val sm = s[1].toIntOrNull() ?: return 0
    val eh = e[0].toIntOrNull() ?: return 0
    val em = e[1].toIntOrNull() ?: return 0
    var startM = sh * 60 + sm
    var endM = eh * 60 + em
    // Across midnight, "23:30" to "00:15" makes endM 15 + 1440 = 1455, and 1455 - 1410 = 45
    // minutes.
    if (endM < startM) endM += 1440
    return endM - startM
}

/** 两个时刻拼「start–end」，任一缺失回退到有值的那个，全无返 "--"。 */
fun timeRangeText(start: String?, end: String?): String {
    return when {
        // The en dash here is the same separator that parseTimelineMinutes splits on.
        !start.isNullOrEmpty() && !end.isNullOrEmpty() -> "$start–$end"
        !start.isNullOrEmpty() -> start
        !end.isNullOrEmpty() -> end
        else -> "--"
    }
}

/** 判断某日期是否为今天（按年月日比较）。 */
fun isDateToday(dateObj: Date): Boolean {
    // Year, month and day are read in the default time zone, so a Date near midnight is judged by
    // the local day.
    val now = Calendar.getInstance()
    val target = Calendar.getInstance().apply { time = dateObj }
    return (target.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
        target.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
        target.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))
}

/**
 * 距事件的倒计时文案：仅当事件在今天且未过（差值 > 0）时返回按小时或分钟计的倒计时，
 * 否则空串。
 */
fun countdownLabel(eventTime: String?, isToday: Boolean = true): String {
    // A false isToday returns before any parsing happens.
    if (eventTime.isNullOrEmpty() || !isToday) return ""
    val now = Calendar.getInstance()
    val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
    val parts = eventTime.split(':')
    if (parts.size < 2) return ""
    val eh = parts[0].toIntOrNull() ?: return ""
    val em = parts[1].toIntOrNull() ?: return ""
    val eventMinutes = eh * 60 + em
    // Both values count minutes from local midnight, so an event just after the next midnight
    // gives a negative diff and no label.
    val diff = eventMinutes - nowMinutes
    if (diff <= 0) return ""
    // Hours are truncated: a gap of 119 minutes shows "1小时", while 59 minutes shows "59分".
    return if (diff >= 60) "距事件 ${diff / 60}小时" else "距事件 ${diff}分"
}

/** 查看日期的日序标签：今天=「今天」、明天=「明天」，其余=「后天」。 */
fun sunsetDayLabel(dateObj: Date): String {
    // Both calendars are cleared and set to midnight, so only the date parts differ.
    val now = Calendar.getInstance()
    val today = Calendar.getInstance().apply {
        clear(); set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
    }
    val targetCal = Calendar.getInstance().apply { time = dateObj }
    val target = Calendar.getInstance().apply {
        clear(); set(targetCal.get(Calendar.YEAR), targetCal.get(Calendar.MONTH), targetCal.get(Calendar.DAY_OF_MONTH))
    }
    // Rounding absorbs 23- or 25-hour days around daylight-saving changes: a 23-hour gap gives
    // 0.958, which rounds to 1.
    val diffDays = Math.round((target.timeInMillis - today.timeInMillis) / 86400000.0).toInt()
    return when (diffDays) {
        0 -> "今天"
        // Every other difference falls into the else branch, including past dates and dates more
        // than two days ahead.
        1 -> "明天"
        else -> "后天"
    }
}

// ─── 颜色名 → 参考色 hex（展示用粗映射）───

/** 把 "#RRGGBB" 按系数调亮/变暗，返回 "#RRGGBB"。 */
private fun scaleHex(hex: String, factor: Double): String {
    // Input shorter than 7 characters or not starting with '#' is returned as is, so the empty
    // base from colorNameToHex stays "".
    if (hex.length < 7 || hex[0] != '#') return hex
    // A pair that is not valid hex becomes channel 0.
    val channels = intArrayOf(
        hex.substring(1, 3).toIntOrNull(16) ?: 0,
        hex.substring(3, 5).toIntOrNull(16) ?: 0,
        hex.substring(5, 7).toIntOrNull(16) ?: 0
    )
    val out = StringBuilder("#")
    for (c in channels) {
        // Each channel is multiplied, rounded and clamped to 0..255: 200 × 1.35 = 270 becomes 255,
        // which is written "ff" and then uppercased to "FF".
        val v = max(0, min(255, Math.round(c * factor).toInt()))
        out.append(v.toString(16).let { s -> if (s.length < 2) "0$s" else s })
    }
    return out.toString().uppercase(Locale.ROOT)
}

/**
 * 把颜色词转成参考色 hex。已是 "#..." 直接返回；基色按名映射；亮度修饰
 * （深/暗 调暗、浅/淡 调亮）。未命中返回 "" 由调用方兜底。
 */
fun colorNameToHex(name: String): String {
    if (name.isEmpty()) return ""
    // Any string that starts with '#' and has at least 7 characters is returned without further
    // checks.
    if (name[0] == '#' && name.length >= 7) return name  // 已是 hex
    // 基色按名匹配（包含即可，覆盖「浅橙粉」「橙黄」等复合词里的主色）
    val baseColors = listOf("橙", "粉", "金", "紫", "红", "黄", "蓝", "绿", "银")
    val baseHexes = listOf("#F28C3C", "#F2A1B6", "#F2C14E", "#A78BFA", "#EF6252", "#F0D24A", "#7FA8D9", "#7FC39E", "#C9CBD0")
    var base = ""
    // The first match in list order wins, so "橙黄" maps to the 橙 entry; the two lists must stay
    // index-aligned.
    for (i in baseColors.indices) {
        if (name.contains(baseColors[i])) { base = baseHexes[i]; break }
    }
    // Darkening is tested before lightening, so a name holding both 深 and 浅 is darkened; a name
    // with no base color still yields "".
    if (name.contains('深') || name.contains('暗')) return scaleHex(base, 0.72)
    if (name.contains('浅') || name.contains('淡')) return scaleHex(base, 1.35)
    return base
}

/** 取推荐色组里前两个不重复的非空颜色名拼接。 */
fun describeColorPalette(names: List<String>?): String {
    if (names.isNullOrEmpty()) return ""
    val kept = ArrayList<String>()
    for (n in names) {
        // Empty names and repeats are skipped: ["橙", "橙", "", "粉", "金"] keeps 橙 and 粉 and returns
        // "橙粉" with no separator.
        if (n.isEmpty() || kept.contains(n)) continue
        kept.add(n)
        if (kept.size >= 2) break
    }
    return kept.joinToString("")
}

/** 颜色强度英文枚举 → 中文词。 */
fun colorIntensityText(code: String?): String = when (code) {
    "LOW" -> "低强度"
    "MEDIUM" -> "中强度"
    "HIGH" -> "高强度"
    "VERY_HIGH" -> "极高强度"
    else -> "中等强度"
}

/** 渐变类型英文枚举 → 中文短词。 */
fun gradientTypeText(code: String?): String = when (code) {
    "HORIZONTAL" -> "横向"
    "RADIAL" -> "放射"
    "SCATTERED" -> "散点"
    else -> "渐变"
}

// ─── 打卡时间轴 builder ───

/**
 * 取时刻串里的起点 HH:mm（先按空格、再按区间连接符截取首段）换算成分钟数，仅用于排序。
 * 缺失/无效返 -1。
 */
private fun parseTimelineMinutes(time: String): Int {
    if (time.isEmpty()) return -1
    // Only the text before the first space, and then before the first en dash, is parsed, so
    // "18:20–18:40" sorts as 1100.
    val hhmm = time.split(' ')[0].split('–')[0].trim()
    val parts = hhmm.split(':')
    if (parts.size < 2) return -1
    val h = parts[0].toIntOrNull() ?: return -1
    val m = parts[1].toIntOrNull() ?: return -1
    return h * 60 + m
}

/**
 * Each node is paired with its input position and parsed minutes, so the sort can break ties and
 * push untimed nodes to the end.
 */
private data class DecoratedTimelineNode(val node: TimelineNode, val index: Int, val minutes: Int)

/** 按时刻升序把节点排成时间轴；同一时刻按装入顺序，缺 time 的沉底（按装入顺序）。 */
private fun sortTimelineNodes(nodes: List<TimelineNode>): List<TimelineNode> {
    val sorted = nodes.mapIndexed { index, node ->
        DecoratedTimelineNode(node = node, index = index, minutes = parseTimelineMinutes(node.time))
    }
        .sortedWith { a, b ->
            when {
                // Untimed nodes go after all timed ones and keep their input order; equal times
                // also fall back to input order, so the order in which builders add nodes decides
                // ties.
                a.minutes < 0 && b.minutes < 0 -> a.index - b.index
                a.minutes < 0 -> 1
                b.minutes < 0 -> -1
                a.minutes != b.minutes -> a.minutes - b.minutes
                else -> a.index - b.index
            }
        }
    return sorted.map { it.node }
}

/**
 * 日落打卡时间轴：起点、日落两个节点必有；蓝调起止、火烧云峰值（「起点–终点」）、天文日没
 * 缺时刻时跳过。最后由 sortTimelineNodes 按时刻排序。
 */
fun buildSunsetTimeline(result: SunsetEvaluateResult?, arriveBy: String): List<TimelineNode> {
    // A null result gives an empty timeline.
    if (result == null) return emptyList()
    val nodes = ArrayList<TimelineNode>()

    // arriveBy 为空时回退 goldenHour.start，再回退日落前 45 分钟。
    val effectiveArriveBy = if (arriveBy.isNotEmpty()) arriveBy
        else result.goldenHour.start.ifEmpty { shiftHhmm(result.sunsetTime, -45) }
    // This node and the sunset node are always added; if their time ends up empty, they parse as
    // -1 and sink to the bottom.
    nodes.add(TimelineNode(effectiveArriveBy, "黄金触发", "去位置 / 架设备", "西向无遮挡处架机位", AppColors.primaryDark, false, null, false, null))
    if (result.blueHour.start.isNotEmpty()) {
        nodes.add(TimelineNode(result.blueHour.start, "蓝调触发", "轮廓剪影", "", BLUE_HOUR_COLOR, true, null, true, null))
    }
    nodes.add(TimelineNode(result.sunsetTime, "日落触发", "主拍 · 着色期", "圆盘最完整，连拍不要停", AppColors.primaryDark, false, null, false, null))
    // The peak node's time is a "start–end" range and sorts by its start.
    if (result.peakMoment.fireCloudPeak.start.isNotEmpty()) {
        nodes.add(TimelineNode(
            "${result.peakMoment.fireCloudPeak.start}–${result.peakMoment.fireCloudPeak.end}",
            "峰值触发", "火烧云最厚", "", AppColors.danger, false, AppColors.danger, true, null
        ))
    }
    if (result.astronomicalSunset.isNotEmpty()) {
        nodes.add(TimelineNode(result.astronomicalSunset, "天文日没", "黑天光", "此后光线转暗，可转剪影", NEUTRAL_NODE_COLOR, true, null, true, null))
    }
    if (result.blueHour.end.isNotEmpty()) {
        nodes.add(TimelineNode(result.blueHour.end, "蓝调终", "熄机", "城市灯光亮起，天光将尽", BLUE_HOUR_COLOR, true, BLUE_HOUR_TEXT, false, null))
    }
    return sortTimelineNodes(nodes)
}

/**
 * 日出打卡时间轴：入场、日出两个节点必有；发车、蓝调、色彩期、黄金时刻、雾时刻
 * 缺时刻时跳过。最后由 sortTimelineNodes 按时刻排序。
 */
fun buildSunriseTimeline(result: SunriseEvaluateResult?): List<TimelineNode> {
    if (result == null) return emptyList()
    val nodes = ArrayList<TimelineNode>()

    // wakeUpAdvice 可为 null，缺失时本地兜底
    val departBefore = result.wakeUpAdvice?.departBefore ?: ""
    // arriveBy 缺失或为空时回退日出前 45 分钟。
    val arriveBy = result.wakeUpAdvice?.arriveBy?.takeIf { it.isNotEmpty() } ?: shiftHhmm(result.sunriseTime, -45)
    // 发车与入场节点同用 SUNRISE_ACCENT_DARK。
    if (departBefore.isNotEmpty()) {
        nodes.add(TimelineNode(departBefore, "发车", "", "", SUNRISE_ACCENT_DARK, false, null, false, null))
    }
    nodes.add(TimelineNode(arriveBy, "入场", "提前架起机位", "提前架机构图，等第一缕天光", SUNRISE_ACCENT_DARK, false, null, false, null))

    // 装入顺序：入场 → 轮廓期（blueHour，蓝调起）→ 色彩期 → 日出 → 黄金时刻 → 雾时刻（最终按时刻排序）
    val blueHour = result.blueHour
    // blueHour, peakMoment and goldenHour are nullable in the sunrise result, so each is
    // null-checked before use.
    if (blueHour != null && blueHour.start.isNotEmpty()) {
        nodes.add(TimelineNode(blueHour.start, "轮廓期", "轮廓与长曝光", "冷调天光，适合长曝与剪影", BLUE_HOUR_COLOR, true, null, true, null))
    }
    val peak = result.peakMoment?.fireCloudPeak
    if (peak != null && peak.start.isNotEmpty()) {
        nodes.add(TimelineNode("${peak.start}–${peak.end}", "色彩期", "火烧云最厚", "色彩最浓，连拍不要停", AppColors.danger, false, AppColors.danger, true, null))
    }

    // The detail shows the visible sunrise time only when it is present and differs from
    // sunriseTime.
    val sunriseName = if (result.visibleSunriseTime.isNullOrEmpty() || result.visibleSunriseTime == result.sunriseTime) {
        "太阳跃出地平面"
    } else {
        "可见日出 ${result.visibleSunriseTime}"
    }
    nodes.add(TimelineNode(result.sunriseTime, "日出", "", sunriseName, SUNRISE_ACCENT_DARK, false, null, false, null))

    val golden = result.goldenHour
    if (golden != null && golden.start.isNotEmpty()) {
        nodes.add(TimelineNode("${golden.start}–${golden.end}", "黄金时刻", "", "侧逆光最佳，人像风光都能拍", AppColors.primary, true, null, true, null))
    }

    val mist = result.morningMist
    // The mist node needs both morningMist.applicable and a non-empty mistBurnOff start.
    if (mist != null && mist.applicable) {
        val burnOff = result.peakMoment?.mistBurnOff
        if (burnOff != null && burnOff.start.isNotEmpty()) {
            nodes.add(TimelineNode("${burnOff.start}–${burnOff.end}", "雾时刻", "", "", MIST_COLOR, true, MIST_COLOR, true, null))
        }
    }

    return sortTimelineNodes(nodes)
}

/**
 * 日出「为什么」短词条，由本地拼接。
 * 取三条：放晴概率 / 低云 / 厚度+气流。
 */
fun buildSunriseDecisionReason(result: SunriseEvaluateResult?): String {
    if (result == null) return ""
    val reasons = ArrayList<String>()

    // The clear-sky entry is always added, and the possibly null overall value is passed straight
    // to probabilityPercent.
    val overall = probabilityPercent(result.morningProbability?.overall)
    reasons.add("大概率放晴 ${overall}%")

    // 低云量：≤30% 视为不挡
    val low = result.cloudAnalysis?.low
    if (low != null) {
        // The value is compared before rounding: 30.4 is above the cutoff and shows as "低云略阻30%".
        reasons.add(if (low <= 30) "低云不挡${Math.round(low)}%" else "低云略阻${Math.round(low)}%")
    }

    // 厚度+气流：按 windSpeed + aqi.pm25 综合，一句白话
    val windSpeed = result.wind?.windSpeed ?: 0.0
    val pm25 = result.aqi?.pm25 ?: 0.0
    // Both limits must hold within a tier. Wind 2.5 with pm25 50 fails the first tier and meets
    // the second, giving "气流可控". Wind 2.5 with pm25 80 falls to "气流偏强 2.5m/s".
    if (windSpeed <= 2 && pm25 <= 35) {
        reasons.add("厚度适中 气流温和")
    } else if (windSpeed <= 3 && pm25 <= 75) {
        reasons.add("厚度适中 气流可控")
    } else {
        // Locale.US keeps '.' as the decimal mark whatever the device locale is.
        reasons.add("气流偏强 ${String.format(Locale.US, "%.1f", windSpeed)}m/s")
    }

    // The two or three entries are joined with a full-width comma.
    return reasons.joinToString("，")
}

/**
 * 日出决策一句话：优先用 wakeUpAdvice.verdict，取不到/空时按 score 分档本地兜底。
 */
fun buildSunriseVerdict(result: SunriseEvaluateResult?): String {
    val verdict = result?.wakeUpAdvice?.verdict
    // A non-empty verdict from the result is used as is.
    if (!verdict.isNullOrEmpty()) return verdict
    // A null result or score becomes 0, the lowest tier. For example, 76 gives the first text, 60
    // the second and 55.9 the third.
    val score = result?.score ?: 0.0
    return when {
        score >= 76 -> "值得摸起来"
        score >= 56 -> "可摸可不摸"
        else -> "如果只有在此处：放志拍清"
    }
}

/** 站位拍摄补充说明：有 goAdvice.positionTip 用之，否则用本地兜底文案。 */
fun buildSunsetPositionTip(result: SunsetEvaluateResult?): String {
    val tip = result?.goAdvice?.positionTip
    // Both null and empty tips fall through to the local text.
    if (!tip.isNullOrEmpty()) return tip
    return "选口面西天，前景与光线同向可出剪影"
}

/**
 * 解析日落打卡时间轴「起点」：
 * goAdvice.arriveBy → goldenHour.start → shiftHhmm(sunset,-45)，均为空时返回 ""。
 */
fun resolveSunsetArriveBy(result: SunsetEvaluateResult?): String {
    if (result == null) return ""
    // Each fallback is used only when the one before it is null or empty; the 45-minute shift runs
    // only on a non-empty sunsetTime.
    return result.goAdvice?.arriveBy?.takeIf { it.isNotEmpty() }
        ?: result.goldenHour.start.takeIf { it.isNotEmpty() }
        ?: result.sunsetTime.takeIf { it.isNotEmpty() }?.let { shiftHhmm(it, -45) }
        ?: ""
}

/** colorDuration → 色彩期时长文案（durationEstimate 为空时返回 ""）。 */
fun buildColorDurationText(durationEstimate: String?): String {
    // A non-empty estimate is inserted verbatim, without parsing.
    return if (durationEstimate.isNullOrEmpty()) "" else "大约 $durationEstimate 窗口"
}
