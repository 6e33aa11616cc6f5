package com.jaltara.snapwhen.ui.page.home

import com.jaltara.snapwhen.data.api.MoonRepository
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.getDatePickerStart
import com.jaltara.snapwhen.domain.util.getTomorrowDate
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeState {

    // 最近一次拉取拍摄时间的日期
    private var sunTimeFetchDate: String? = null

    // 默认日期写入的代次：挂起前快照，返回后代次不一致则丢弃过期结果
    private var evalEpoch = 0

    private lateinit var scope: CoroutineScope

    /** 预测完成后更新拍摄时间显示（支持多次预测更新） */
    fun onPredictionUpdated() {
        // scope must be initialised before this call, or the lateinit access throws.
        scope.launch { loadRecentPrediction() }
    }

    /**
     * 拉取日出/日落时间等拍摄时间配置
     * 优先用地址坐标（若可用），否则用当前定位，都没有则用默认坐标
     */
    suspend fun loadSunTimes() {
        val coords = resolveSunTimeCoords()
        // The fetch date is recorded before the requests, so it is set even when both fail and
        // keep their cached values.
        sunTimeFetchDate = formatDate(Date())
        refreshSunsetConfig(coords[0], coords[1])
        refreshSunriseConfig(coords[0], coords[1])
    }

    /**
     * 解析拍摄时间计算用坐标
     * 优先级：选中地址坐标 > 当前 GPS > 收藏点默认坐标 > 无坐标(0,0)
     */
    fun resolveSunTimeCoords(): DoubleArray {
        return when {
            // Exactly 0.0 counts as "no coordinate", so a real point on the equator or the prime
            // meridian falls through to the next source.
            addressHasCoords && addressLat != 0.0 && addressLon != 0.0 -> doubleArrayOf(addressLat, addressLon)
            currentLat != 0.0 && currentLon != 0.0 -> doubleArrayOf(currentLat, currentLon)
            else -> defaultFavoriteLocation?.let { doubleArrayOf(it.latitude, it.longitude) }
                ?: doubleArrayOf(0.0, 0.0)
        }
    }

    /** 拉取后台日出配置，含日出预测开关与今日/明日日出时间 */
    private suspend fun refreshSunriseConfig(lat: Double, lon: Double) {
        try {
            // A 0.0 in either axis sends both coordinates as null rather than a half-valid pair.
            val latitude = if (lat != 0.0 && lon != 0.0) lat else null
            val longitude = if (lat != 0.0 && lon != 0.0) lon else null
            val config = SunriseRepository.getConfig(latitude, longitude)
            sunriseConfig = config
            sunriseEnabled = config.sunriseEnabled
            sunriseTodayTime = config.todaySunriseTime ?: ""
            sunriseTomorrowTime = config.tomorrowSunriseTime ?: ""
            // A null field becomes "", and resolveSunriseDefaultDate then falls back to the local
            // 8 o'clock rule.
            sunriseDefaultDate = config.defaultTargetDate ?: ""
        } catch (e: Exception) {
            // 接口异常时保持当前缓存值，不覆盖
        }
    }

    /** 拉取日落配置，含今日日落时间 */
    private suspend fun refreshSunsetConfig(lat: Double, lon: Double) {
        try {
            val latitude = if (lat != 0.0 && lon != 0.0) lat else null
            val longitude = if (lat != 0.0 && lon != 0.0) lon else null
            val config = SunsetRepository.getConfig(latitude, longitude)
            sunsetTodayTime = config.todaySunsetTime ?: ""
            sunsetDefaultDate = config.defaultTargetDate ?: ""
        } catch (e: Exception) {
            // 接口异常时保持当前缓存值，不覆盖
        }
    }

    /** 解析日出默认目标日期（过8点显示明天，否则显示今日） */
    private fun resolveSunriseDefaultDate(): Date {
        return when {
            sunriseDefaultDate == "tomorrow" -> getTomorrowDate()
            sunriseDefaultDate == "today" -> Date().apply {
                hours = 0
                minutes = 0
                seconds = 0
            }
            else -> if (Date().hours >= 8) getTomorrowDate() else Date()
        }
    }

    /** 解析日落默认目标日期（过20点显示明天，否则显示今日） */
    private fun resolveSunsetDefaultDate(): Date {
        return when {
            sunsetDefaultDate == "tomorrow" -> getTomorrowDate()
            sunsetDefaultDate == "today" -> Date().apply {
                hours = 0
                minutes = 0
                seconds = 0
            }
            else -> if (Date().hours >= 20) getTomorrowDate() else Date()
        }
    }

    /**
     * 日落默认日期本地写入：用本地逻辑（过20点显示明天）设置拍摄日期
     */
    private fun applyLocalSunsetDefaultDate() {
        val defaultDate = if (Date().hours >= 20) getTomorrowDate() else Date()
        selectedDateObj = defaultDate
        selectedDate = formatDate(defaultDate)
    }

    /**
     * 刷新日落配置（代次守卫）并用后台 default_target_date 覆盖默认日期
     */
    private suspend fun applySunsetDefaultDate() {
        val epoch = evalEpoch  // 快照当前代次
        refreshSunsetConfig(currentLat, currentLon)
        // 代次已变 或 已切换模式：不用过时的默认日期覆盖
        if (epoch != evalEpoch || predictMode != "sunset") return
        val defaultDate = resolveSunsetDefaultDate()
        selectedDateObj = defaultDate
        selectedDate = formatDate(defaultDate)
    }

    /**
     * 刷新日出配置（代次守卫）并用后台 default_target_date 覆盖默认日期
     */
    private suspend fun applySunriseDefaultDate() {
        val epoch = evalEpoch
        refreshSunriseConfig(currentLat, currentLon)
        // 代次已变 或 已切换模式：不用过时的默认日期覆盖
        if (epoch != evalEpoch || predictMode != "sunrise") return
        val defaultDate = resolveSunriseDefaultDate()
        selectedDateObj = defaultDate
        selectedDate = formatDate(defaultDate)
    }

    /** 当前时刻是否已超过给定时间 30 分钟（无时间时回退小时判断） */
    private fun isPastTimeWindow(todayTime: String, fallbackHour: Int): Boolean {
        if (todayTime.isNotEmpty()) {
            val parts = todayTime.split(":")
            if (parts.size == 2) {
                val hh = parts[0].toIntOrNull()
                val mm = parts[1].toIntOrNull()
                if (hh != null && mm != null) {
                    val todayMinutes = hh * 60 + mm
                    val now = Date()
                    val nowMinutes = now.hours * 60 + now.minutes
                    // The time is strictly more than 30 minutes after the given time. For "05:40"
                    // (340 minutes), 06:10 (370) is not past, and 06:11 (371) is.
                    return nowMinutes > todayMinutes + 30
                }
            }
        }
        // This runs when the time is empty, not in "HH:mm" form, or not numeric.
        return Date().hours >= fallbackHour
    }

    /** 是否已过今日日出（超过今日日出 30 分钟） */
    fun isPastSunriseToday(): Boolean = isPastTimeWindow(sunriseTodayTime, 8)

    /** 是否已过今日日落（超过今日日落 30 分钟） */
    fun isPastSunsetToday(): Boolean = isPastTimeWindow(sunsetTodayTime, 20)

    /** 日期选择器最小可选日期（已过今日日出/日落时从明天起算） */
    fun datePickerStart(): Date {
        if (predictMode == "sunrise" && isPastSunriseToday()) return getTomorrowDate()
        if (predictMode == "sunset" && isPastSunsetToday()) return getTomorrowDate()
        return getDatePickerStart()
    }

    private fun parseDateString(dateStr: String): Date? {
        val parts = dateStr.split("-")
        if (parts.size != 3) return null
        val year = parts[0].toIntOrNull() ?: return null
        val month = parts[1].toIntOrNull() ?: return null
        val day = parts[2].toIntOrNull() ?: return null
        val cal = Calendar.getInstance()
        cal.clear()
        // Calendar months are zero-based, so "03" becomes 2. clear() leaves the time at midnight.
        // A lenient Calendar rolls an out-of-range day into the next month instead of rejecting
        // it.
        cal.set(year, month - 1, day)
        return cal.time
    }

    private suspend fun loadMidAutumnConfig() {
        try {
            val config = MoonRepository.getMidAutumnConfig()
            if (config.enabled && !config.recommendText.isNullOrEmpty()) {
                midAutumnText = config.recommendText!!
            }
        } catch (_: Exception) {
        }
    }

}
