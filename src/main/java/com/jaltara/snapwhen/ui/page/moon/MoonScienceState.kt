/*
 * Holds the moon page's observable state for one selected date: phase, illumination, age,
 * rise/transit/set times, date chips and the expanded knowledge card. selectDate sets the date,
 * fills every field at once from local calculation, then starts a server request on the given
 * scope. When the request succeeds for the still-selected date, its values overwrite the local
 * ones.
 */
package com.jaltara.snapwhen.ui.page.moon

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.MoonRepository
import com.jaltara.snapwhen.domain.util.MOON_PHASES
import com.jaltara.snapwhen.domain.util.WEEK_LABELS
import com.jaltara.snapwhen.domain.util.computeMoonPhase
import com.jaltara.snapwhen.domain.util.formatDateLabel
import com.jaltara.snapwhen.domain.util.getMoonShootParams
import com.jaltara.snapwhen.domain.util.moonTimesApprox
import com.jaltara.snapwhen.domain.util.moonTimesPrecise
import com.jaltara.snapwhen.domain.util.MoonShootParamRow

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MoonScienceState(private val scope: CoroutineScope) {

    var selectedDate: LocalDate by mutableStateOf(LocalDate.now())
    var selectedDateLabel by mutableStateOf("")

    var phaseNameCn   by mutableStateOf("")
    var illumination  by mutableStateOf(0.0)
    var moonAge       by mutableStateOf(0.0)
    var waxing        by mutableStateOf(true)
    /**
     * Starts at -1 before any phase is applied; the server path also gives -1 when no MOON_PHASES
     * entry matches the name.
     */
    var phaseIndex    by mutableIntStateOf(-1)

    var riseTime      by mutableStateOf("")
    var transitTime   by mutableStateOf("")
    var setTime       by mutableStateOf("")
    /**
     * True after every local pass; only a server reply carrying all three times sets it to false.
     */
    var timesAreApprox by mutableStateOf(true)

    var dateChips     by mutableStateOf(listOf<DateChip>())
    /**
     * -1 means no card is open.
     */
    var expandedIndex by mutableIntStateOf(-1)

    // 生成今天起 7 天的日期标签
    fun buildDateChips() {
        val today = LocalDate.now()
        // Offsets 0 to 6 give seven chips, and only offset 0 is labelled as today.
        dateChips = (0..6).map { i ->
            val d = today.plusDays(i.toLong())
            val main = if (i == 0) "今天"
                       else "%02d/%02d".format(d.monthValue, d.dayOfMonth)
            // dayOfWeek.value runs 1 (Monday) to 7 (Sunday), so Sunday gives 7 % 7 = 0 and
            // Saturday gives 6.
            val sub  = WEEK_LABELS[d.dayOfWeek.value % 7]   // 0=Sun
            DateChip(date = d, main = main, sub = sub, isToday = i == 0)
        }
    }

    // 本地计算月相与月出/中天/月落时间
    fun applyLocalPhase(date: LocalDate) {
        val info = computeMoonPhase(date)
        phaseNameCn  = info.phaseNameCn
        illumination = info.illumination
        moonAge      = info.moonAge
        waxing       = info.waxing
        phaseIndex   = info.phaseIndex

        // 精确/近似时间
        val lat = SnapwhenAppState.currentLat
        val lon = SnapwhenAppState.currentLon
        // Precise times are used only when both coordinates are non-zero; otherwise times are
        // estimated from moon age alone.
        val times = if (lat != 0.0 && lon != 0.0) {
            moonTimesPrecise(lat, lon, date)
        } else {
            moonTimesApprox(info.moonAge)
        }
        riseTime    = times.rise
        transitTime = times.transit
        setTime     = times.set
        timesAreApprox = true

        selectedDateLabel = formatDateLabel(date)
    }

    fun refreshFromServer() {
        val date = selectedDate
        val isoDate = formatIsoDate(date)
        // A zero coordinate is sent as null, matching the local check above.
        val lat = SnapwhenAppState.currentLat.takeIf { it != 0.0 }
        val lon = SnapwhenAppState.currentLon.takeIf { it != 0.0 }

        scope.launch {
            try {
                val vo = MoonRepository.getMoonPhase(isoDate, lat, lon)
                // 防止异步期间用户已切换日期
                if (formatIsoDate(selectedDate) != isoDate) return@launch

                phaseNameCn  = vo.phaseNameCn
                illumination = vo.illumination
                moonAge      = vo.moonAge
                // Half of a 29.530588-day lunation: age 10 gives waxing, age 20 gives waning.
                waxing       = vo.moonAge < 14.765294
                phaseIndex   = MOON_PHASES.indexOfFirst { it.en == vo.phaseName }

                // 月出/中天/月落 有值时替换
                var hasFallback = false
                if (!vo.moonrise.isNullOrEmpty()) riseTime    = vo.moonrise   else hasFallback = true
                if (!vo.moonTransit.isNullOrEmpty()) transitTime = vo.moonTransit else hasFallback = true
                if (!vo.moonset.isNullOrEmpty()) setTime      = vo.moonset    else hasFallback = true
                timesAreApprox = hasFallback
            } catch (_: Exception) { /* 请求失败时保留本地计算结果 */ }
        }
    }

    // 选择日期
    fun selectDate(date: LocalDate) {
        selectedDate = date
        // The local pass fills the UI at once, and selectedDate must be set first because the
        // server refresh reads it.
        applyLocalPhase(date)
        refreshFromServer()
    }

    // 快速跳转到最近某相位（遍历未来 30 天找到第一个匹配日）
    fun jumpToPhase(targetPhase: Int) {
        val today = LocalDate.now()
        // Checks today through today plus 29 days; if no day matches, the selection stays
        // unchanged.
        for (i in 0 until 30) {
            val d = today.plusDays(i.toLong())
            if (computeMoonPhase(d).phaseIndex == targetPhase) {
                selectDate(d)
                break
            }
        }
    }

    // 展开/收起知识卡片
    fun toggleKnowledge(idx: Int) {
        // Choosing the open card again closes it.
        expandedIndex = if (expandedIndex == idx) -1 else idx
    }

    /**
     * Builds zero-padded yyyy-MM-dd, used for the request and for the stale-date check.
     */
    private fun formatIsoDate(d: LocalDate) =
        "%04d-%02d-%02d".format(d.year, d.monthValue, d.dayOfMonth)

    // 当前相位拍摄参数
    fun shootParams(): List<MoonShootParamRow> = getMoonShootParams(phaseIndex)
}
