package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Calendar

/**
 * Returns true (upload allowed) whenever the date or scene time can't be read, so only a scene
 * provably still in the future blocks the upload.
 */
fun validateUploadTime(state: PredictionDetailState, onBlocked: (String) -> Unit): Boolean {
    val evaluateDate = state.detail?.evaluateDate
    if (evaluateDate.isNullOrEmpty()) return true

    // Expects evaluateDate as three dash-separated integers, year-month-day; any other shape skips
    // the check.
    val parts = evaluateDate.split("-")
    if (parts.size != 3) return true
    val year = parts[0].toIntOrNull() ?: return true
    val month = parts[1].toIntOrNull() ?: return true
    val day = parts[2].toIntOrNull() ?: return true

    // 无论日出日落，取评估中最早出现的时间
    val earliestMinutes = earliestSceneTimeMinutes(state) ?: return true
    // Minutes since midnight split into hour and minute, e.g. 405 becomes 6:45.
    val hour = earliestMinutes / 60
    val minute = earliestMinutes % 60

    val now = Calendar.getInstance()
    // Calendar months are zero-based, hence month - 1; seconds and milliseconds are zeroed so the
    // comparison is to the exact minute.
    val sceneTime = Calendar.getInstance().apply {
        set(year, month - 1, day, hour, minute, 0)
        set(Calendar.MILLISECOND, 0)
    }

    // Blocks only while the current moment is strictly before the earliest scene time; at or after
    // it the upload passes.
    if (now.timeInMillis < sceneTime.timeInMillis) {
        val timeStr = "${state.pad2(hour)}:${state.pad2(minute)}"
        val sceneName = if (state.isSunriseRecord()) "日出" else "日落"
        onBlocked("$sceneName 还没开始（$evaluateDate $timeStr），此刻的照片可能并非$sceneName 实况")
        return false
    }

    return true
}

/** 收集评估中所有可用「时间」，返回最早一个（分钟数），用于判断拍摄时间 / 上传时刻是否在评估范围内 */
fun earliestSceneTimeMinutes(state: PredictionDetailState): Int? {
    val candidates = mutableListOf<String>()

    if (state.isSunriseRecord()) {
        val sr = state.sunriseEvalResult ?: return null

        // 日出评估：收集各高光时刻的开始时间，最后取最早的那个
        sr.dawnAnalysis?.civilDawn?.let { candidates.add(it) }
        sr.dawnAnalysis?.blueHour?.start?.let { candidates.add(it) }
        sr.blueHour?.start?.let { candidates.add(it) }

        sr.dawnAnalysis?.shootingWindow?.start?.let { candidates.add(it) }
        sr.goldenHour?.start?.let { candidates.add(it) }
        if (sr.sunriseTime.isNotEmpty()) candidates.add(sr.sunriseTime)

        sr.peakMoment?.apply {
            fireCloudPeak?.start?.let { candidates.add(it) }
            sunDiscPeak?.start?.let { candidates.add(it) }
            silhouettePeak?.start?.let { candidates.add(it) }
            mistBurnOff?.start?.let { candidates.add(it) }
            overallPeak?.start?.let { candidates.add(it) }
        }

        sr.timelapseAdvice?.startTime?.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    } else {
        val ev = state.evalResult ?: return null

        // 日落：金色时刻 → 蓝调时刻 → 日落时刻 → 峰值时刻（按开始时间）→ 延时摄影
        ev.goldenHour.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.blueHour.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        if (ev.sunsetTime.isNotEmpty()) candidates.add(ev.sunsetTime)

        ev.peakMoment.fireCloudPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.sunDiscPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.silhouettePeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.overallPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }

        ev.timelapseAdvice.startTime.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    }

    // Unparseable strings are dropped; null if nothing remains.
    return candidates.mapNotNull { parseTimeToMinutes(it) }.minOrNull()
}

/** 收集评估中所有可用「时间」，返回最晚一个（分钟数），用于判断拍摄时间 / 上传时刻是否在评估范围内 */
fun latestSceneTimeMinutes(state: PredictionDetailState): Int? {
    val candidates = mutableListOf<String>()

    if (state.isSunriseRecord()) {
        val sr = state.sunriseEvalResult ?: return null

        // 日出评估：收集各高光时刻的结束时间，最后取最晚的那个
        sr.peakMoment?.apply {
            mistBurnOff?.end?.let { candidates.add(it) }
            fireCloudPeak?.end?.let { candidates.add(it) }
            sunDiscPeak?.end?.let { candidates.add(it) }
            silhouettePeak?.end?.let { candidates.add(it) }
            overallPeak?.end?.let { candidates.add(it) }
        }

        sr.goldenHour?.end?.let { candidates.add(it) }

        sr.dawnAnalysis?.shootingWindow?.end?.let { candidates.add(it) }
        sr.dawnAnalysis?.blueHour?.end?.let { candidates.add(it) }

        sr.timelapseAdvice?.endTime?.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    } else {
        val ev = state.evalResult ?: return null

        // 日落：金色时刻 → 蓝调时刻 → 峰值时刻（按结束时间）→ 延时摄影
        ev.goldenHour.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.blueHour.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.fireCloudPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.sunDiscPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.silhouettePeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.overallPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }

        ev.timelapseAdvice.endTime.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
    }

    // Same rule as the earliest time: unparseable strings are dropped, null if none remain.
    return candidates.mapNotNull { parseTimeToMinutes(it) }.maxOrNull()
}

fun isShootTimeInWindow(state: PredictionDetailState): Boolean {
    // Any missing bound or unreadable shoot time counts as outside the window.
    val earliest = earliestSceneTimeMinutes(state) ?: return false
    val latest = latestSceneTimeMinutes(state) ?: return false
    val shoot = parseTimeToMinutes(state.shootHhmm()) ?: return false
    // Compares minutes of the day only, ignoring the date; both bounds are inclusive.
    return shoot in earliest..latest
}

@Preview(showBackground = true)
@Composable
private fun DisclaimerCardPreview() {
    SnapwhenTheme {
        DisclaimerCard(state = PredictionDetailState())
    }
}
