/*
 * Turns raw score-constraint strings into short Chinese sentences. humanizeScoreConstraint
 * rewrites a precipitation-cap note in place. humanizeSunriseScoreConstraint splits a sunrise note
 * on full-width semicolons and rewrites each segment through rewriteSunriseConstraintSegment,
 * which hands severe-weather segments to rewriteSevereWeatherSegment. Segments that rewrite to
 * empty text are dropped.
 */
package com.jaltara.snapwhen.domain.util

/**
 * 把降水封顶类评分约束说明（偏技术、参数拼接）收成一句话。
 */
fun humanizeScoreConstraint(raw: String?): String {
    if (raw.isNullOrEmpty()) return ""
    var s: String = raw
    if (!s.contains("降水封顶")) return s
    // Order matters: thundershower is checked before shower, which it contains. Because of the
    // break, only the first matching code is replaced.
    val typeKey = listOf(
        "thundershower" to "雷阵雨",
        "heavy_rain" to "大雨",
        "moderate_rain" to "中雨",
        "light_rain" to "小雨",
        "shower" to "阵雨",
        "cloudy" to "阴天",
        "overcast" to "阴天"
    )
    for ((code, name) in typeKey) {
        if (s.contains(code)) {
            s = s.replace(code, name)
            break
        }
    }
    // Example: 降水封顶(heavy_rain, 置信度0.8, cap=40) becomes 降水封顶：大雨，置信度0.8，评分上限 40 分. Every closing
    // parenthesis in the string gets the 分 suffix.
    s = s
        .replace("降水封顶(", "降水封顶：")
        .replace(", 置信度", "，置信度")
        .replace(", cap=", "，评分上限 ")
        .replace(")", " 分")
    return s
}

/**
 * 按段内 `WMO=` 后的天气代码给出日出时刻的天气说明。
 */
private fun rewriteSevereWeatherSegment(seg: String): String {
    val wmoIndex = seg.indexOf("WMO=")
    var wmoCode = 0
    if (wmoIndex >= 0) {
        // Reads the run of digits right after WMO=, so WMO=63x gives 63. A missing marker or no
        // digits leaves 0, which falls through to the generic else message.
        for (i in (wmoIndex + 4) until seg.length) {
            val c = seg[i]
            if (c !in '0'..'9') break
            wmoCode = wmoCode * 10 + (c - '0')
        }
    }
    return when {
        wmoCode == 45 || wmoCode == 48 -> "日出时刻有雾，圆盘与朝霞不可见"
        wmoCode in 51..55 -> "日出时刻有毛毛雨，圆盘与朝霞被雨幕遮挡"
        wmoCode == 56 || wmoCode == 57 -> "日出时刻有冻毛毛雨，圆盘被雨幕遮挡、镜头易结冰"
        wmoCode == 61 || wmoCode == 63 -> "日出时刻有雨，圆盘与朝霞被雨幕遮挡"
        wmoCode == 65 -> "日出时刻有大雨，圆盘与朝霞被雨幕遮挡"
        wmoCode == 66 || wmoCode == 67 -> "日出时刻有冻雨，圆盘与朝霞被雨幕遮挡"
        wmoCode in 71..77 -> "日出时刻有雪，圆盘与朝霞被雪幕遮挡"
        wmoCode in 80..82 -> "日出时刻有阵雨，圆盘与朝霞被雨幕遮挡"
        wmoCode == 85 || wmoCode == 86 -> "日出时刻有阵雪，圆盘与朝霞被雪幕遮挡"
        wmoCode in 95..99 -> "日出时刻有雷雨，圆盘与朝霞被雨幕遮挡"
        else -> "日出时刻有降水天气，圆盘与朝霞被遮挡"
    }
}

private fun rewriteSunriseConstraintSegment(seg: String): String {
    // Checks run in order and the first match wins. Unmatched segments that carry parameter
    // markers return empty so the caller drops them; any other unmatched segment passes through
    // unchanged.
    if (seg.contains("强霾发白(")) {
        return if (seg.contains("散射辉光豁免圆盘=true")) {
            "强霾发白，但气溶胶散射使圆盘偏暖"
        } else {
            "强霾发白，圆盘与朝霞被灰霾冲淡"
        }
    }
    if (seg.contains("低云锁天(")) {
        return "低云锁天，太阳方位被完全遮蔽"
    }
    if (seg.contains("降水未停(")) {
        return "夜间降水未停，日出时段雨幕仍在"
    }
    if (seg.contains("恶劣天气(WMO=")) {
        return rewriteSevereWeatherSegment(seg)
    }
    if (seg.contains("强逆温无画布(")) {
        return "强逆温压制云层发展，朝霞缺少染色载体"
    }
    if (seg.contains("死画面延时封顶(")) {
        return "中高云稀少且云层无演变，延时缺少动态素材"
    }
    if (seg.contains("东向遮挡")) {
        return seg.replace("东向遮挡", "东向山体遮挡 ") + "，日出时刻被推迟"
    }
    if (seg.contains("夜间转晴放宽封顶")) {
        // 该段不展示
        return ""
    }
    if (seg.contains("=") || seg.contains("WMO") || seg.contains("ΔT") || seg.contains("AOD")) {
        return ""
    }
    return seg
}

/**
 * 日出段评分约束说明：按 `；` 分段改写为自然语言，含 AOD、WMO、ΔT 等参数的未识别段落去掉。
 */
fun humanizeSunriseScoreConstraint(raw: String?): String {
    if (raw.isNullOrEmpty()) return ""
    // Example: 低云锁天(x)；AOD=0.9 yields only 低云锁天，太阳方位被完全遮蔽, because the second segment rewrites to
    // empty and is dropped.
    val parts = raw.split("；")
    val readable = parts.mapNotNull { part ->
        val x = part.trim()
        if (x.isEmpty()) return@mapNotNull null
        rewriteSunriseConstraintSegment(x).takeIf { it.isNotEmpty() }
    }
    return readable.joinToString("；")
}
