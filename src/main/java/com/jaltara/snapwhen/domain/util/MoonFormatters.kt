/*
 * Estimates the moon's phase, illumination and age for a date from a fixed reference new moon, and
 * finds moonrise, transit and moonset by sampling an approximate lunar altitude across the day.
 * computeMoonPhase yields an age and a bucket index that feed MOON_PHASES, getMoonShootParams and
 * moonTimesApprox. moonTimesPrecise chains julianDays, moonRaDec and localSiderealTime inside
 * altitudeAt, scans that altitude in 10-minute steps, then refines by bisection or a
 * minute-by-minute search. Both time paths end in formatters that mark times past midnight with
 * ⁺¹, and dates become instants through the device's default time zone.
 */
package com.jaltara.snapwhen.domain.util

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

/** 换算“参考新月”时间戳（2000-01-06 18:14 UTC 的新月），用于估算月相。 */
private const val REF_NEW_MOON_MS = 947_182_440_000L

/** 2000-01-01 00:00 UTC 的时间戳，用于换算儒略日。 */
private const val J2000_MS = 946_684_800_000L

/** 平均黄赤交角（度），用于赤道坐标转换。 */
private const val OBLIQUITY = 23.4

/** 月亮视差（度）。 */
private const val MOON_PARALLAX = 0.95

/**
 * 月出/月落判定用的月心高度阈值（度）。
 */
private const val MOON_RISE_SET_ALTITUDE = 1.074425

/** 平均朔望月：新月 -> 满月 -> 新月，共约 29.53 天。 */
const val SYNODIC_MONTH = 29.530588

/**
 * 完整的 8 项月相元数据：名称 / emoji / 英文标识。
 *
 * 排序从 0=新月 → 7=残月，
 * 与 computeMoonPhase 算法的桶下标直接对齐 ——
 * （算法用 3.6913× 的 age 桶算出来的下标恰好等于这里的下标）。
 */
val MOON_PHASES: List<MoonPhaseMeta> = listOf(
    MoonPhaseMeta("新月", "🌑", "NEW_MOON"),
    MoonPhaseMeta("蛾眉月", "🌒", "WAXING_CRESCENT"),
    MoonPhaseMeta("上弦月", "🌓", "FIRST_QUARTER"),
    MoonPhaseMeta("盈凸月", "🌔", "WAXING_GIBBOUS"),
    MoonPhaseMeta("满月", "🌕", "FULL_MOON"),
    MoonPhaseMeta("亏凸月", "🌖", "WANING_GIBBOUS"),
    MoonPhaseMeta("下弦月", "🌗", "LAST_QUARTER"),
    MoonPhaseMeta("残月", "🌘", "WANING_CRESCENT")
)

/** 周日到周六的中文缩写，用于日期标签显示。 */
val WEEK_LABELS: List<String> = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

/** 每个月相的摄影参数表。 */
private val MOON_SHOOT_PARAMS: List<List<MoonShootParamRow>> = listOf(
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "15-30s · f/2.8 · ISO 1600-3200"),
        MoonShootParamRow("⏰", "最佳时机", "无月夜拍星野 / 银河，日落后 2 小时"),
        MoonShootParamRow("🔭", "器材建议", "三脚架 + 快门线 + 广角大光圈")
    ),
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "1/60-1/125s · f/4 · ISO 400-800"),
        MoonShootParamRow("⏰", "最佳时机", "日落后 1h 内，地景尚有细节"),
        MoonShootParamRow("🔭", "器材建议", "三脚架 + 中长焦")
    ),
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "1/125-1/250s · f/5.6-8 · ISO 100-400"),
        MoonShootParamRow("⏰", "最佳时机", "月出后 1h，月亮高度 20-40°"),
        MoonShootParamRow("🔭", "器材建议", "长焦 200mm+，可手持")
    ),
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "1/250s · f/8 · ISO 100-200"),
        MoonShootParamRow("⏰", "最佳时机", "月出时分，地平线带参照物"),
        MoonShootParamRow("🔭", "器材建议", "长焦 300mm+")
    ),
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "1/250-1/500s · f/8-11 · ISO 100"),
        MoonShootParamRow("⏰", "最佳时机", "月出瞬间「月亮错觉」最出片"),
        MoonShootParamRow("🔭", "器材建议", "长焦 400mm+，避免过曝")
    ),
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "1/250s · f/8 · ISO 100-200"),
        MoonShootParamRow("⏰", "最佳时机", "月落时分，地平线带参照物"),
        MoonShootParamRow("🔭", "器材建议", "长焦 300mm+")
    ),
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "1/125-1/250s · f/5.6-8 · ISO 100-400"),
        MoonShootParamRow("⏰", "最佳时机", "月落后 1h 前，月亮高度 20-40°"),
        MoonShootParamRow("🔭", "器材建议", "长焦 200mm+，可手持")
    ),
    listOf(
        MoonShootParamRow("⚙️", "曝光参数", "1/60-1/125s · f/4 · ISO 400-800"),
        MoonShootParamRow("⏰", "最佳时机", "日出前 1h 内，地景尚有细节"),
        MoonShootParamRow("🔭", "器材建议", "三脚架 + 中长焦")
    )
)

/**
 * 根据日期计算当日月相（基于朔望月周期的近似算法）。
 *
 *   age          = ((dateMs - 参考新月毫秒) / 86_400_000 % 29.530588 + 29.530588) % 29.530588
 *   illumination = (1 - cos(2π · age / 29.530588)) / 2
 *   phaseIndex   = floor((age + 3.6913235 / 2) % 29.530588 / 3.6913235)，钳到 [0, 7]
 *
 * 8 个桶，每桶 ≈ 3.69 天，下标 i 对应 MOON_PHASES[i]。
 */
fun computeMoonPhase(date: LocalDate): MoonPhaseState {
    // Midnight of the date in the device's time zone is the sampling instant, so the same date can
    // give slightly different ages on devices in different zones.
    val dateMs = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    // Kotlin 里 % 的结果符号跟随被除数；手动把负数模归一化到 [0, SYNODIC_MONTH)
    val rawAge = ((dateMs - REF_NEW_MOON_MS) / 86_400_000.0) % SYNODIC_MONTH
    // Example: a date 10 days before the reference gives rawAge -10.0; adding one synodic month
    // and reducing again yields 19.530588, a waning age.
    val age = ((rawAge % SYNODIC_MONTH) + SYNODIC_MONTH) % SYNODIC_MONTH

    // 照亮度范围 [0, 1]
    val illumination = (1 - cos(2 * PI * age / SYNODIC_MONTH)) / 2

    // 月亮渐盈 = 周期上半
    val waxing = age < SYNODIC_MONTH / 2

    // 8 个桶，每桶长度 = SYNODIC_MONTH / 8
    val bucketLen = 3.6913235
    // Shifting by half a bucket centres each phase on its nominal age: ages 0 to about 1.85 land
    // in bucket 0, age 14.77 becomes 16.46 / 3.69 → 4 (full), and an age just under 29.53 wraps
    // through the modulus back to bucket 0.
    val bucketIdx = (((age + bucketLen / 2) % SYNODIC_MONTH / bucketLen).let { floor(it).toInt() })
    // The clamp keeps the index a valid position in the eight-entry MOON_PHASES and
    // MOON_SHOOT_PARAMS lists.
    val safeIdx = bucketIdx.coerceIn(0, 7)

    // waxing is decided by age alone, so an age of 14.0 falls in bucket 4 (full moon) yet still
    // reports waxing.
    return MoonPhaseState(
        MOON_PHASES[safeIdx].name,
        MOON_PHASES[safeIdx].en,
        safeIdx,
        illumination,
        age,
        waxing
    )
}

/** 粗略月出月落时间（仅用于无天文库时兜底）。 */
fun moonTimesApprox(age: Double): MoonTimes {
    // Rise drifts 24.8 hours over one synodic month, starting at hour 6.0 for age 0; age 14.765
    // gives 6 + 12.4 = 18.4, formatted 18:24. Transit and set follow 6.2 and 12.4 hours later and
    // may pass 24, which adds the ⁺¹ mark.
    val rise = (6 + age * 24.8 / SYNODIC_MONTH) % 24.8
    return MoonTimes(
        formatHourOfDay(rise),
        formatHourOfDay(6.2 + rise),
        formatHourOfDay(12.4 + rise)
    )
}

/** 将角度归一化到 [0, 360) 区间。 */
private fun normalizeAngle(angle: Double): Double {
    // Kotlin % keeps the dividend's sign, so -30 % 360 is -30; adding 360 and reducing again gives
    // 330.
    return (angle % 360.0 + 360.0) % 360.0
}

/**
 * 计算某天某时刻相对 J2000 的日数（简化 UT）。
 *
 * 时刻按设备时区计：当天零点已取自设备时区，不再另减时区偏移。
 */
private fun julianDays(date: LocalDate, hour: Int, minute: Int): Double {
    val dateMs = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    // Days from J2000_MS to the device-zone midnight; in a zone ahead of UTC that midnight
    // precedes UTC midnight, so the count is fractional.
    val days = (dateMs - J2000_MS) / 86_400_000.0
    // 20:30 device time adds (20 - 12 + 0.5) / 24 ≈ 0.354 days to the device's midnight.
    return (hour - 12 + minute / 60.0) / 24.0 + days
}

/**
 * 月球赤经、赤纬近似。
 * @param d 相对 J2000 的日数
 * @return [赤经 (0-360), 赤纬 (-90..90)]
 */
private fun moonRaDec(d: Double): DoubleArray {
    // Each of the three angles grows linearly with d and is wrapped into [0, 360) before being
    // used as a sine argument.
    val l = normalizeAngle(13.176396 * d + 218.316)
    val m = normalizeAngle(13.064993 * d + 134.963)
    val f = normalizeAngle(13.229350 * d + 93.273)

    // lambda and beta, in degrees, are the ecliptic coordinates that the rotation by the obliquity
    // below turns into right ascension and declination.
    val lambda = l + 6.289 * kotlin.math.sin(m * PI / 180)
    val beta = 5.128 * kotlin.math.sin(f * PI / 180)

    val eps = OBLIQUITY * PI / 180
    val lambdaR = lambda * PI / 180
    val betaR = beta * PI / 180

    // atan2 keeps the right ascension in the correct quadrant; its radian result in (-π, π] is
    // wrapped to [0, 360) on return.
    val raR = atan2(
        sin(lambdaR) * cos(eps) - tan(betaR) * sin(eps),
        cos(lambdaR)
    )
    val decR = asin(sin(betaR) * cos(eps) + cos(betaR) * sin(eps) * sin(lambdaR))

    return doubleArrayOf(normalizeAngle(raR * 180 / PI), decR * 180 / PI)
}

/**
 * 地方恒星时（度）：格林威治恒星时 + 经度。
 */
private fun localSiderealTime(d: Double, lng: Double): Double {
    // t counts Julian centuries of 36525 days and only feeds the small quadratic and cubic terms.
    val t = d / 36525.0
    // 格林威治恒星时（度）
    val gmst = 280.46061837 + 360.98564736629 * d + 0.000387933 * t * t - (t * t * t) / 38710000.0
    // Adding lng treats east longitude as positive; for example, gmst 100 with lng 120 gives a
    // local sidereal time of 220.
    return normalizeAngle(gmst + lng)
}

/** 指定时刻（分钟）的月亮高度角。 */
private fun altitudeAt(lat: Double, lng: Double, date: LocalDate, minutes: Double): Double {
    // toInt truncates, so altitude is evaluated only at whole minutes even when the caller passes
    // a fractional midpoint.
    val hour = (minutes / 60).toInt()
    val minute = (minutes % 60).toInt()
    val d = julianDays(date, hour % 24, minute)
    val radec = moonRaDec(d)
    val lst = localSiderealTime(d, lng)
    // The hour angle is 0 when the moon is on the local meridian, where cos(hR) = 1 and the
    // altitude peaks.
    val hourAngle = normalizeAngle(lst - radec[0])

    val latR = lat * PI / 180
    val decR = radec[1] * PI / 180
    val hR = hourAngle * PI / 180

    // This is the standard altitude formula from latitude, declination and hour angle; asin
    // returns a value in [-90, 90] degrees.
    val sinAlt = sin(latR) * sin(decR) + cos(latR) * cos(decR) * cos(hR)
    return asin(sinAlt) * 180 / PI
}

/**
 * 两个采样点之间二分 7 次细化过零时刻。
 *
 * lowerBound 与 upperBound 为分钟坐标。
 */
private fun refineZeroCrossing(
    lat: Double, lng: Double, date: LocalDate,
    lowerBound: Double, upperBound: Double,
    isRising: Boolean
): Double {
    // Invariant: lower stays on the pre-crossing side (below the threshold when rising, above it
    // when setting) and upper on the post-crossing side. Seven halvings shrink a 10-minute window
    // to 10 / 128 ≈ 0.08 minute before the midpoint is returned.
    var lower = lowerBound
    var upper = upperBound
    repeat(7) {
        val mid = (lower + upper) / 2
        val altMid = altitudeAt(lat, lng, date, mid)
        if (isRising) {
            if (altMid < MOON_RISE_SET_ALTITUDE) lower = mid else upper = mid
        } else {
            if (altMid > MOON_RISE_SET_ALTITUDE) lower = mid else upper = mid
        }
    }
    return (lower + upper) / 2
}

/**
 * 沿一天 1440 分钟按 10 分钟粒度扫描，捕捉穿过月出/月落高度阈值的时刻。
 *
 * 找到相邻采样在阈值两侧的位置后，调用 refineZeroCrossing 在小窗口内二分细化。
 *
 * @param isRising true 找月出（高度从 <M 跨到 ≥M），false 找月落
 * @return 一天中的分钟坐标 (0..1439.9)，未找到返回 -1
 */
private fun findZeroCrossing(lat: Double, lng: Double, date: LocalDate, isRising: Boolean): Double {
    val step = 10.0
    // Samples fall at minutes 0, 10, …, 1430, the last pair checked is 1420–1430, and only the
    // first crossing in the requested direction is returned.
    var prevAlt = altitudeAt(lat, lng, date, 0.0)
    var t = step
    while (t < 1440) {
        val currAlt = altitudeAt(lat, lng, date, t)
        // The strict < on the previous sample and >= on the current sample mean a sample exactly
        // at the threshold counts as already risen, so no crossing is reported twice.
        if (isRising && prevAlt < MOON_RISE_SET_ALTITUDE && currAlt >= MOON_RISE_SET_ALTITUDE) {
            return refineZeroCrossing(lat, lng, date, t - step, t, isRising = true)
        }
        if (!isRising && prevAlt > MOON_RISE_SET_ALTITUDE && currAlt <= MOON_RISE_SET_ALTITUDE) {
            return refineZeroCrossing(lat, lng, date, t - step, t, isRising = false)
        }
        prevAlt = currAlt
        t += step
    }
    return -1.0
}

/** 找月亮中天（高度角最高点），10 分钟粒度 + 二次细化。 */
private fun findTransit(lat: Double, lng: Double, date: LocalDate): Double {
    // The coarse pass over 144 samples keeps the first maximum, because ties never replace it.
    var maxAlt = Double.NEGATIVE_INFINITY
    var maxTime = -1.0
    val step = 10
    for (t in 0..1439 step step) {
        val alt = altitudeAt(lat, lng, date, t.toDouble())
        if (alt > maxAlt) {
            maxAlt = alt
            maxTime = t.toDouble()
        }
    }
    // A peak found at minute 0 is handled like no result and later displays as "--:--".
    if (maxTime <= 0) return -1.0
    // The fine pass rechecks every whole minute within ±10 of the coarse peak, clamped to the day;
    // a peak at 600 scans 590..610.
    val lo = maxOf(0, maxTime.toInt() - step)
    val hi = minOf(1439, maxTime.toInt() + step)
    for (t in lo..hi) {
        val alt = altitudeAt(lat, lng, date, t.toDouble())
        if (alt > maxAlt) {
            maxAlt = alt
            maxTime = t.toDouble()
        }
    }
    return maxTime
}

/**
 * 把一天中的分钟转成 HH:MM（过夜打 ⁺¹ 标识）。
 *
 * 负数表示未找到，显示 "--:--"。
 */
private fun formatMinutes(minutes: Double): String {
    if (minutes < 0) return "--:--"
    val total = minutes.roundToInt()
    // Example: 1445.0 rounds to 1445, giving days 1 and remainder 5, which prints "00:05⁺¹".
    val days = total / 1440
    val remainder = total - days * 24 * 60
    val h = remainder / 60
    val m = remainder % 60
    // 借位/溢出场景的兜底
    val mm = if (m == 60) 0 else m
    val hh = if (m == 60) (h + 1) % 24 else h
    return pad2(hh) + ":" + pad2(mm) + if (days > 0) "⁺¹" else ""
}

/**
 * 使用天文算法计算月出、中天、月落时间，返回格式化字符串（精确到分钟）。
 */
fun moonTimesPrecise(lat: Double, lng: Double, date: LocalDate): MoonTimes {
    // The three scans run independently, each taking about 144 altitude samples plus its
    // refinement, so one call evaluates moonRaDec a few hundred times.
    return MoonTimes(
        formatMinutes(findZeroCrossing(lat, lng, date, isRising = true)),
        formatMinutes(findTransit(lat, lng, date)),
        formatMinutes(findZeroCrossing(lat, lng, date, isRising = false))
    )
}

/** 把 [0, 24+] 的小时数字转成 "HH:MM"(隔天加 ⁺¹)。 */
private fun formatHourOfDay(raw: Double): String {
    // Example: raw 26.5 gives days 1 and totalMin 150, which prints "02:30⁺¹".
    val days = floor(raw / 24).toInt()
    val totalMin = ((raw - days * 24) * 60).roundToInt()
    val h = totalMin / 60
    val m = totalMin % 60
    return pad2(h) + ":" + pad2(m) + if (days > 0) "⁺¹" else ""
}

/** 不足两位时左侧补零。 */
private fun pad2(value: Int): String = if (value < 10) "0$value" else value.toString()

/** 把光照比例格式化成 “照亮 62%”。 */
fun formatIllumination(illumination: Double): String {
    // Example: 0.624 becomes 62.4, which rounds to "照亮 62%".
    return "照亮 ${(illumination * 100).roundToInt()}%"
}

/** 把月龄格式化成 “月龄 5.2 天”。 */
fun formatMoonAge(moonAge: Double): String {
    // Rounds to one decimal: 5.24 → 52 → 5.2. The whole-number branch makes 5.0 print as "5.0"
    // explicitly.
    val pretty = (moonAge * 10).roundToInt() / 10.0
    val text = if (abs(pretty - pretty.toLong()) < 1e-9) "${pretty.toLong()}.0" else "$pretty"
    return "月龄 $text 天"
}

/** 把 LocalDate 格式化成 X月Y日 周 + “今天 · ” 前缀标签。 */
fun formatDateLabel(date: LocalDate): String {
    // LocalDate.now() reads the device's default zone, the same zone the moon calculations use.
    val today = LocalDate.now()
    val isToday = date == today
    // WEEK_LABELS 以周日开头（0=日 6=六）
    val weekDowIndex = date.dayOfWeek.value % 7
    // Example: Sunday has dayOfWeek value 7, and 7 % 7 = 0 picks 周日; Saturday's value 6 picks 周六.
    val weekLabel = WEEK_LABELS[weekDowIndex]
    val dateLabel = "${date.monthValue}月${date.dayOfMonth}日 $weekLabel"
    return if (isToday) "今天 · $dateLabel" else dateLabel
}

/** 取第 N 个月相的摄影参数表。 */
fun getMoonShootParams(phaseIndex: Int): List<MoonShootParamRow> {
    // Indices outside 0..7 fall back to row 1, the waxing crescent parameters, not to the new moon
    // row.
    return MOON_SHOOT_PARAMS.getOrElse(phaseIndex) { MOON_SHOOT_PARAMS[1] }
}

/** 计算 from 到 to 之间的天数差。 */
fun daysBetween(from: LocalDate, to: LocalDate): Long = ChronoUnit.DAYS.between(from, to)
