/*
 * Holds all state of the home prediction page as Compose snapshot fields and runs the sunset and
 * sunrise flows that fill them. A typical path starts in onAppear, which loads the default date,
 * favorite locations, the latest prediction and sun times. The user then picks a place by GPS,
 * favorite, typed address or geocode candidate, and evaluate or evaluateSunrise call the
 * repository and write the result; AI advice, recommendations, detail pages and share cards then
 * read recordId, predictionToken and that result. A private counter, evalEpoch, is bumped by every
 * new evaluation, mode switch and reset, and suspended work compares its snapshot against it
 * before writing, so late responses are dropped.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.AdviceSection
import com.jaltara.snapwhen.domain.util.AiAdviceParser
import com.jaltara.snapwhen.domain.util.ParseState
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json
import com.jaltara.snapwhen.data.api.MoonRepository
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.domain.util.getDatePickerStart
import com.jaltara.snapwhen.domain.util.getTomorrowDate
import java.util.Calendar
import kotlinx.coroutines.launch
import android.content.Context
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.FavoriteLocation
import com.jaltara.snapwhen.data.model.PredictionFilter
import com.jaltara.snapwhen.data.model.PredictionRecord
import com.jaltara.snapwhen.data.model.SunriseConfig
import kotlinx.serialization.builtins.ListSerializer
import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.jaltara.snapwhen.domain.util.deduplicateAddressParts
import com.jaltara.snapwhen.platform.location.LocationFetcher
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.domain.util.TrackUtil
import com.jaltara.snapwhen.data.model.GeocodeCandidate
import com.jaltara.snapwhen.data.model.buildCandidateFullAddress
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.domain.util.getShortAddress
import com.jaltara.snapwhen.domain.util.isFutureDateBeyond7Days
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import com.jaltara.snapwhen.data.model.getLoadSequence
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.local.settingsDataStore
import com.jaltara.snapwhen.domain.util.buildSunriseShareSceneTag
import com.jaltara.snapwhen.domain.util.getShareDateTimeText
import com.jaltara.snapwhen.domain.util.isLowScoreMode
import com.jaltara.snapwhen.domain.util.isSunriseLowScoreMode
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareDataBuilder
import kotlinx.coroutines.flow.first

/**
 * One instance per process: the first rememberHomeState call stores it here, and later
 * compositions, even after the page leaves and returns, get the same object with its state intact.
 */
private var homeStateSingleton: HomeState? = null
/**
 * This scope outlives any composition; SupervisorJob keeps one failing launch from cancelling the
 * others, and Main.immediate runs the Compose state writes on the main thread, starting at once
 * when already there.
 */
private val homeStateScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/**
 * 进程内单实例 [HomeState]：首次组合时创建并缓存，之后复用同一实例。
 */
@Composable
fun rememberHomeState(): HomeState {
    // remember caches only per composition; the null check against the top-level field is what
    // shares one instance across compositions.
    return remember {
        homeStateSingleton ?: HomeState(homeStateScope).also { homeStateSingleton = it }
    }
}

/**
 * The constructor scope is used for every launch in the class, so cancelling it stops all
 * evaluations, timers and advice streams started here.
 */
@Stable
class HomeState(
    private val scope: CoroutineScope,
) {
    // ── 常量 ──
    companion object {
        /**
         * Used by isPastSunsetToday when no sunset time string is known: from 20:00 on, today
         * counts as past.
         */
        const val SUNSET_LOCAL_FALLBACK_HOUR = 20 // 日落时间获取失败时的兜底本地时间（20:00）
        /**
         * Same fallback for sunrise: from 08:00 on, today's sunrise counts as past.
         */
        const val SUNRISE_LOCAL_FALLBACK_HOUR = 8  // 日出时间获取失败时的兜底本地时间（08:00）
        /**
         * One carousel step waits this long, then hides the tip for CAROUSEL_EXIT_MS before
         * advancing.
         */
        private const val CAROUSEL_INTERVAL_MS = 3000L // 预测进度弹窗轮播提示间隔（毫秒）
        private const val CAROUSEL_EXIT_MS = 220L      // 轮播提示切换时的退出动画时长（毫秒）
        /**
         * Added to today's sunrise or sunset time in isPastTimeWindow; a sunset at 18:00 counts as
         * past only after 18:30.
         */
        const val PHOTO_WINDOW_GRACE_MINUTES = 30 // 拍照时间窗口宽限（分钟）
        private const val AI_COMPLETE_HINT_MS = 1500L   // AI点评卡片加载完成后提示显示时长（毫秒）
        /** 上次查询结果本地缓存 key */
        const val RECENT_PREDICTION_CACHE_KEY = "snapwhen_home_recent_prediction"
        /** 常用地点本地缓存 key */
        const val FAVORITE_LOCATIONS_CACHE_KEY = "snapwhen_favorite_locations_cache"
        /**
         * ignoreUnknownKeys lets cached JSON decode even when it carries fields the current model
         * classes do not declare.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }

    // ── 加载轮播任务 ──
    private var carouselJob: Job? = null
    /**
     * The running AI advice stream; it is cancelled before each new request, evaluation, mode
     * switch and reset, so two streams never feed the same parser state.
     */
    private var aiAdviceJob: Job? = null

    // ── 请求并发控制 ──────────────────────────────────────────────────────────
    private var evalEpoch = 0

    // ── 响应式状态 ────────────────────────────────────────────────────────────
    var address         by mutableStateOf("")
    /**
     * selectedDate is the string sent to the server and selectedDateObj the same day as a Date for
     * pickers and range checks; the code in this class sets the two together.
     */
    var selectedDate    by mutableStateOf(formatDate(Date()))
    var isLoading       by mutableStateOf(false)
    /**
     * Sunset result only; the sunrise one lives in sunriseEvaluateResult, and predictMode decides
     * which of the two the page reads.
     */
    var evaluateResult  by mutableStateOf<SunsetEvaluateResult?>(null)
    /**
     * recordId and predictionToken come from the latest accepted evaluation; AI advice,
     * recommendations and the floating bar depend on them, and empty means none.
     */
    var recordId        by mutableStateOf("")
    var predictionToken by mutableStateOf("")
    /**
     * Filled only by getLocationRecommendations; a non-empty list there also opens the map page.
     */
    var locationRecommendations by mutableStateOf<List<LocationRecommendation>>(emptyList())
    /**
     * Empty means no error; shouldShowFloatingBar hides the bar while it holds text.
     */
    var errorMsg        by mutableStateOf("")

    /**
     * Coordinates of the place being predicted, which can differ from the device position in
     * currentLat/currentLon; they count only while addressHasCoords is true.
     */
    var addressLat      by mutableStateOf(0.0)
    var addressLon      by mutableStateOf(0.0)
    /**
     * False after a typed address or a reset, so evaluations then send no coordinates unless a
     * caller passes them.
     */
    var addressHasCoords by mutableStateOf(false)

    /** 当前地址坐标，委托给 SnapwhenAppState（全局单一数据源）*/
    var currentLat  by SnapwhenAppState::currentLat
    var currentLon  by SnapwhenAppState::currentLon
    /** 地址市级行政区（如"重庆市"），委托给 SnapwhenAppState */
    var addressCity by SnapwhenAppState::addressCity

    /**
     * Structured parts of the address besides the city; cleared when the address comes from a
     * favorite, typed text or reset, and read by addressLabel for the short name.
     */
    var addressDistrict by mutableStateOf("")
    var addressPlace    by mutableStateOf("")

    /**
     * Not the displayed text: ingestAdviceLine sets a marker once any line arrives, and
     * onAiButtonClick treats non-empty as already requested.
     */
    var aiAdvice          by mutableStateOf("")
    /**
     * Replaced, never mutated in place, with cloned snapshots so Compose sees a new list on each
     * streamed line.
     */
    var parsedAdviceSections by mutableStateOf<List<AdviceSection>>(emptyList())
    var isAiLoading       by mutableStateOf(false)
    var aiCompleteHint    by mutableStateOf(false)   // 加载完成提示，1.5s 后自动消失
    /**
     * Parser state fed line by line; recreated whenever advice is reset so sections of an earlier
     * stream do not carry over.
     */
    private var aiAdviceParseState: ParseState = AiAdviceParser.createState()

    var showLocationDialog by mutableStateOf(false)
    var manualAddress      by mutableStateOf("")
    var locationInputError by mutableStateOf("")
    /**
     * True only while locateCurrentPosition runs.
     */
    var isLocating         by mutableStateOf(false)

    var showDatePicker     by mutableStateOf(false)
    var datePickerError    by mutableStateOf("")
    /**
     * Date is mutable, so the code here copies it with Date(time) before handing it to or taking
     * it from temp and pending fields.
     */
    var selectedDateObj    by mutableStateOf(Date())
    /** The date a default last set (null before the first); any other [selectedDate] was chosen since. */
    private var defaultedDate: String? = null
    /**
     * True while getLocationRecommendations runs; floatingSecondaryEnabled disables the second
     * button meanwhile.
     */
    var isLocationLoading  by mutableStateOf(false)

    var showAiSheet        by mutableStateOf(false)

    // ── 拍照提示页状态 ─────────────────────────────────────────────────────────
    // showPhotoTipsSheet：是否显示拍照提示页
    var showPhotoTipsSheet by mutableStateOf(false)
    // photoTipsGroup：拍照提示图片组号
    var photoTipsGroup by mutableIntStateOf(0)

    var showLocationDateSheet  by mutableStateOf(false)
    var showSpotSheet           by mutableStateOf(false)
    /**
     * Editing copies for the location and date sheet, seeded by openLocationDateSheet, so
     * cancelling leaves selectedDate and address untouched.
     */
    var tempDateObj             by mutableStateOf(Date())
    var tempManualAddress       by mutableStateOf("")
    var locationDateError       by mutableStateOf("")
    /**
     * Set together with pastSunsetMsg when an evaluation fails with the PAST_SUNSET error code, in
     * either mode.
     */
    var showPastSunsetDialog    by mutableStateOf(false)
    var pastSunsetMsg           by mutableStateOf("")
    var lowCardAnimationStarted by mutableStateOf(false)

    // ── 低分自定义日期弹窗状态 ──
    var showLowScoreDatePicker       by mutableStateOf(false)
    /** 低分弹窗内临时选中的日期 */
    var lowScoreTempDate             by mutableStateOf(Date())
    var lowScoreDatePickerError      by mutableStateOf("")

    // ── 远期确认弹窗状态 ──
    var showFarFutureConfirmDialog   by mutableStateOf(false)

    // ── 地址候选列表底部抽屉 ──
    /** 为 true 时显示地址候选列表 */
    var showGeocodeCandidatesSheet   by mutableStateOf(false)
    /**
     * Candidates from an ambiguous geocode; cleared when one is picked or the sheet is closed.
     */
    var geocodeCandidates            by mutableStateOf<List<GeocodeCandidate>>(emptyList())
    /** 地址候选加载中 */
    var isGeocodeLoading             by mutableStateOf(false)

    // ── 待确认日期 ──
    /** 待确认日期的 UI 格式化字符串 */
    var pendingDateStr               by mutableStateOf("")
    /** 待确认日期 Date 对象 */
    var pendingDateObj               by mutableStateOf(Date())
    /** 是否有尚未确认的待确认日期 */
    var hasPendingDate               by mutableStateOf(false)

    // ── 分享封面截图 ──────────────────────────────────────────────────────────
    var showShareSheet    by mutableStateOf(false)   // 显示分享封面截图弹窗
    var isGeneratingShare by mutableStateOf(false)   // 生成分享封面截图中

    // ── 常用地点 ──────────────────────────────────────────────────────────────
    /** 常用地点列表 */
    var favoriteLocations        by mutableStateOf<List<FavoriteLocation>>(emptyList())
    /** 管理常用地点弹窗开关 */
    var showLocationSheet        by mutableStateOf(false)
    /**
     * 当前选中的常用地点 ID
     *
     * null：使用定位地址（默认）；非 null：选中该 ID 的常用地点。
     */
    var currentFavoriteLocationId by mutableStateOf<Long?>(null)

    // ── 最近一次预测数据 ──────────────────────
    /** 最近成功的预测记录 */
    var recentPrediction by mutableStateOf<PredictionRecord?>(null)

    // ── 轮播提示与加载动画状态
    var loadingCarouselIndex by mutableIntStateOf(0)
    /**
     * Carousel flags driven by startLoadingAnimations: the index cycles 0, 1, 2 and tipsExiting is
     * true during each exit animation.
     */
    var tipsExiting          by mutableStateOf(false)  // 控制退出动画
    /**
     * Advanced by the jobs in stageJobs, one job per stage after the first.
     */
    var loadingStageIndex    by mutableIntStateOf(0)
    var stageJobs: List<kotlinx.coroutines.Job> = emptyList()

    // ── 预测类型状态
    /** 当前预测类型，默认 sunset（日落），sunrise 为日出 */
    var predictMode by mutableStateOf("sunset")

    /** 日出评估结果 */
    var sunriseEvaluateResult by mutableStateOf<SunriseEvaluateResult?>(null)

    // ── 功能配置状态─────────────────────────────────────────────────────
    /** 功能开关配置；null 表示尚未加载 */
    var sunriseConfig by mutableStateOf<SunriseConfig?>(null)
    /** 日出入口开关 */
    var sunriseEnabled by mutableStateOf(true)
    /** 今日日出时间，未获取时为空 */
    var sunriseTodayTime by mutableStateOf("")
    /** 明日日出时间 */
    var sunriseTomorrowTime by mutableStateOf("")
    /** 日出默认日期 */
    var sunriseDefaultDate by mutableStateOf("")
    /** 日出日期偏移提示 */
    var sunriseShiftNotice by mutableStateOf("")
    /** 今日日落时间 */
    var sunsetTodayTime by mutableStateOf("")
    /** 日落默认日期 */
    var sunsetDefaultDate by mutableStateOf("")
    /** 日落日期偏移提示 */
    var sunsetShiftNotice by mutableStateOf("")
    /** 中秋节Tab的文字 */
    var midAutumnText by mutableStateOf("")

    // ── 运行时临时标志 ────────────────────────────────────────────────────────
    /** 上次获取日出/日落时间的日期 */
    var sunTimeFetchDate = ""

    /** 待显示的 Toast 消息 */
    var pendingToast by mutableStateOf<String?>(null)

    /** 是否显示"开启精准定位"提示条 */
    var showPreciseLocationTip by mutableStateOf(false)

    /** 预测完成后更新拍摄时间显示（支持多次预测更新） */
    fun onPredictionUpdated() {
        // Runs without a context, so only the server copy is fetched and the DataStore cache is
        // not written.
        scope.launch { loadRecentPrediction() }
    }

    /**
     * 拉取日出/日落时间等拍摄时间配置
     * 优先用地址坐标（若可用），否则用当前定位，都没有则用默认坐标
     */
    suspend fun loadSunTimes() {
        // coords always has two elements, latitude then longitude.
        val coords = resolveSunTimeCoords()
        // Recorded before the calls, so it is set even when both of them fail.
        sunTimeFetchDate = formatDate(Date())
        // Sunset and sunrise are fetched one after the other; each swallows its own failure, so
        // one failing does not stop the other.
        refreshSunsetConfig(coords[0], coords[1])
        refreshSunriseConfig(coords[0], coords[1])
    }

    /**
     * 解析拍摄时间计算用坐标
     * 优先级：选中地址坐标 > 当前 GPS > 收藏点默认坐标 > 无坐标(0,0)
     */
    fun resolveSunTimeCoords(): DoubleArray {
        // Example: a picked address at (29.563, 106.551) wins; with no address coordinates but GPS
        // at (31.2, 121.5), GPS is used; otherwise the default favorite, then (0, 0).
        return when {
            // Both axes must be non-zero; exactly 0.0 on either one is treated as missing, here
            // and in the GPS branch.
            addressHasCoords && addressLat != 0.0 && addressLon != 0.0 -> doubleArrayOf(addressLat, addressLon)
            currentLat != 0.0 && currentLon != 0.0 -> doubleArrayOf(currentLat, currentLon)
            else -> defaultFavoriteLocation?.let { doubleArrayOf(it.latitude, it.longitude) }
                ?: doubleArrayOf(0.0, 0.0)
        }
    }

    /** 拉取后台日出配置，含日出预测开关与今日/明日日出时间 */
    private suspend fun refreshSunriseConfig(lat: Double, lon: Double) {
        try {
            // Either coordinate being zero drops both, so (0.0, 106.5) is sent as (null, null).
            val latitude = if (lat != 0.0 && lon != 0.0) lat else null
            val longitude = if (lat != 0.0 && lon != 0.0) lon else null
            val config = SunriseRepository.getConfig(latitude, longitude)
            // Missing times become empty strings, which isPastTimeWindow then treats as unknown.
            sunriseConfig = config
            sunriseEnabled = config.sunriseEnabled
            sunriseTodayTime = config.todaySunriseTime ?: ""
            sunriseTomorrowTime = config.tomorrowSunriseTime ?: ""
            // Read by resolveSunriseDefaultDate as "today", "tomorrow", or anything else meaning
            // the local hour rule.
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
            // Sunset config updates only the time and the default date; there is no enable flag
            // for sunset.
            val config = SunsetRepository.getConfig(latitude, longitude)
            sunsetTodayTime = config.todaySunsetTime ?: ""
            sunsetDefaultDate = config.defaultTargetDate ?: ""
        } catch (e: Exception) {
            // 接口异常时保持当前缓存值，不覆盖
        }
    }

    /** 解析日出默认目标日期（过8点显示明天，否则显示今日） */
    private fun resolveSunriseDefaultDate(): Date {
        // With neither server value, the local rule applies: at 09:00 the default is tomorrow, at
        // 07:59 it is today.
        return when {
            // The server choice wins; "today" gives today with hours, minutes and seconds zeroed,
            // "tomorrow" defers to getTomorrowDate.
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
        // Same scheme for sunset with a 20:00 cutoff: at 19:59 the fallback gives today, at 20:00
        // tomorrow.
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
        // Used when logged out, where no config call is made; it ignores any server default and
        // records defaultedDate so onAppear can later tell a user choice from this default.
        val defaultDate = if (Date().hours >= 20) getTomorrowDate() else Date()
        selectedDateObj = defaultDate
        selectedDate = formatDate(defaultDate)
        defaultedDate = selectedDate
    }

    /**
     * 刷新日落配置（代次守卫）并用后台 default_target_date 覆盖默认日期
     */
    private suspend fun applySunsetDefaultDate() {
        // Snapshots taken before the suspending config call; the check after it compares against
        // them.
        val epoch = evalEpoch  // 快照当前代次
        val before = selectedDate
        // Uses the device coordinates, not the address ones that resolveSunTimeCoords would pick.
        refreshSunsetConfig(currentLat, currentLon)
        // 代次已变 或 已切换模式 或 用户已另选日期：不用过时的默认日期覆盖
        if (epoch != evalEpoch || predictMode != "sunset" || selectedDate != before) return
        // Reached only when nothing changed while waiting. Example: if the user picks another day
        // while the request is in flight, before no longer equals selectedDate and this default is
        // dropped.
        val defaultDate = resolveSunsetDefaultDate()
        selectedDateObj = defaultDate
        selectedDate = formatDate(defaultDate)
        // Recording the default lets onAppear tell later whether the user picked something else.
        defaultedDate = selectedDate
    }

    /**
     * 刷新日出配置（代次守卫）并用后台 default_target_date 覆盖默认日期
     */
    private suspend fun applySunriseDefaultDate() {
        // Same guard as applySunsetDefaultDate, checked against sunrise mode.
        val epoch = evalEpoch
        val before = selectedDate
        // Device coordinates again, as in the sunset version.
        refreshSunriseConfig(currentLat, currentLon)
        // 代次已变 或 已切换模式 或 用户已另选日期：不用过时的默认日期覆盖
        if (epoch != evalEpoch || predictMode != "sunrise" || selectedDate != before) return
        val defaultDate = resolveSunriseDefaultDate()
        selectedDateObj = defaultDate
        selectedDate = formatDate(defaultDate)
        defaultedDate = selectedDate
    }

    /** 当前时刻是否已超过给定时间 30 分钟（无时间时回退小时判断） */
    private fun isPastTimeWindow(todayTime: String, fallbackHour: Int): Boolean {
        // Empty or malformed times such as "18" or "18-30" skip to the hour fallback.
        if (todayTime.isNotEmpty()) {
            val parts = todayTime.split(":")
            if (parts.size == 2) {
                val hh = parts[0].toIntOrNull()
                val mm = parts[1].toIntOrNull()
                if (hh != null && mm != null) {
                    // Example: "17:45" is 1065 minutes; with the 30-minute grace, 18:16 (1096) is
                    // past and 18:15 (1095) is not, since the comparison is strict.
                    val todayMinutes = hh * 60 + mm
                    val now = Date()
                    val nowMinutes = now.hours * 60 + now.minutes
                    return nowMinutes > todayMinutes + PHOTO_WINDOW_GRACE_MINUTES
                }
            }
        }
        // Only reached without a usable time string; compares whole hours with the fallback.
        return Date().hours >= fallbackHour
    }

    /** 是否已过今日日出（超过今日日出 30 分钟） */
    fun isPastSunriseToday(): Boolean = isPastTimeWindow(sunriseTodayTime, SUNRISE_LOCAL_FALLBACK_HOUR)

    /** 是否已过今日日落（超过今日日落 30 分钟） */
    fun isPastSunsetToday(): Boolean = isPastTimeWindow(sunsetTodayTime, SUNSET_LOCAL_FALLBACK_HOUR)

    /** 日期选择器最小可选日期（已过今日日出/日落时从明天起算） */
    fun datePickerStart(): Date {
        // Only these two modes move the start; any other predictMode value uses the plain helper.
        if (predictMode == "sunrise" && isPastSunriseToday()) return getTomorrowDate()
        if (predictMode == "sunset" && isPastSunsetToday()) return getTomorrowDate()
        return getDatePickerStart()
    }

    /**
     * Parses year-month-day with dashes into a Date at local midnight; returns null unless there
     * are exactly three integer parts. Calendar is lenient by default, so a month or day past its
     * range rolls over instead of failing.
     */
    private fun parseDateString(dateStr: String): Date? {
        val parts = dateStr.split("-")
        if (parts.size != 3) return null
        val year = parts[0].toIntOrNull() ?: return null
        val month = parts[1].toIntOrNull() ?: return null
        val day = parts[2].toIntOrNull() ?: return null
        val cal = Calendar.getInstance()
        // clear() zeroes every field, including the time of day, so only the date set next
        // remains.
        cal.clear()
        // Calendar months are zero-based, hence month - 1.
        cal.set(year, month - 1, day)
        return cal.time
    }

    /**
     * Overwrites midAutumnText only when the entry is enabled and has text; otherwise, and on any
     * error, the previous text stays.
     */
    private suspend fun loadMidAutumnConfig() {
        try {
            val config = MoonRepository.getMidAutumnConfig()
            if (config.enabled && !config.recommendText.isNullOrEmpty()) {
                midAutumnText = config.recommendText
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 首页出现：拉取中秋入口；已登录时按模式写入默认日期并拉取常用地点（含最近预测与拍摄时间），
     * 未登录时只按本地规则写入日落默认日期（配置接口需登录，未登录调用会被带去登录页）。
     */
    fun onAppear(context: Context) {
        // Runs on every appearance; the steps are sequential, so the default date waits for the
        // mid-autumn call to finish.
        scope.launch {
            loadMidAutumnConfig()
            // a date the user chose since the last default (and its result) stays when Home comes back
            val dateChosen = defaultedDate != null && selectedDate != defaultedDate
            // Logged-out users get only the local sunset rule and no favorites, because the config
            // and list calls need a login.
            if (!com.jaltara.snapwhen.data.local.TokenManager.isLoggedIn()) {
                if (!dateChosen) applyLocalSunsetDefaultDate()
                return@launch
            }
            // The default is written before favorites load, and it uses config fetched with device
            // coordinates.
            if (!dateChosen) { if (predictMode == "sunrise") applySunriseDefaultDate() else applySunsetDefaultDate() }
            // The application context is what reaches the DataStore cache reads and writes further
            // down.
            loadFavoriteLocations(context.applicationContext)
        }
    }


    /** 首页离开组合：停止加载动画的轮播与阶段计时 */
    fun onDisappear() = stopLoadingAnimations()


    /**
     * 应用首页的状态管理
     */
    // --- 加载与缓存 ---

    /** 先用本地缓存填充收藏地点，再从服务端刷新并写回缓存 */
    suspend fun loadFavoriteLocations(context: Context? = null) {
        // The cache fill comes first so a list exists before the network answers; a null context
        // skips both cache steps.
        context?.let { loadFavoriteLocationsFromCache(it) }
        // The recent prediction, including its own network call, finishes before the favorites
        // request starts.
        loadRecentPrediction(context)
        try {
            val list = UserRepository.listAllFavoriteLocations()
            favoriteLocations = list
            context?.let { saveFavoriteLocationsToCache(list, it) }
            // Sun times load only after a successful list fetch, since resolveSunTimeCoords can
            // fall back to the default favorite in that list; a failed fetch skips them here.
            loadSunTimes()
        } catch (e: Exception) { }
    }

    private suspend fun loadFavoriteLocationsFromCache(context: Context) {
        try {
            val cached = readPref(context, FAVORITE_LOCATIONS_CACHE_KEY)
            if (cached.isNotEmpty()) {
                val list = json.decodeFromString(ListSerializer(FavoriteLocation.serializer()), cached)
                // An empty cached list does not clear the current one, and decode errors leave it
                // as it was.
                if (list.isNotEmpty()) favoriteLocations = list
            }
        } catch (e: Exception) { }
    }

    private suspend fun saveFavoriteLocationsToCache(list: List<FavoriteLocation>, context: Context) {
        try {
            // Writes the whole list as one JSON string, replacing the previous cached value.
            val jsonStr = json.encodeToString(ListSerializer(FavoriteLocation.serializer()), list)
            writePref(context, FAVORITE_LOCATIONS_CACHE_KEY, jsonStr)
        } catch (e: Exception) { }
    }

    /** 缓存中的记录仅在当前没有最近预测时使用，随后总是从服务端取最新一条 */
    suspend fun loadRecentPrediction(context: Context? = null) {
        if (context != null) {
            try {
                val cached = readPref(context, RECENT_PREDICTION_CACHE_KEY)
                // The cached record is only a cold-start placeholder: it never replaces a
                // prediction already in memory, and a record with an empty recordId is ignored.
                if (cached.isNotEmpty() && recentPrediction == null) {
                    val record = json.decodeFromString(PredictionRecord.serializer(), cached)
                    if (record.recordId.isNotEmpty()) {
                        recentPrediction = record
                    }
                }
            } catch (e: Exception) { }
        }
        try {
            // Asks for predictions of every type and status, newest first, and takes only the
            // first returned record.
            val filter = PredictionFilter("all", sort = "desc", status = "all")
            val records = UserRepository.getPredictions(1, 1, filter)
            // An empty server answer clears recentPrediction even if the cache just set it; a
            // failed request keeps whatever is there.
            if (records.records.isNotEmpty()) {
                recentPrediction = records.records[0]
                context?.let { ctx ->
                    val jsonStr = json.encodeToString(PredictionRecord.serializer(), records.records[0])
                    // The cache is refreshed only when a context was given, so calls from
                    // onPredictionUpdated leave the cached record as it was.
                    writePref(ctx, RECENT_PREDICTION_CACHE_KEY, jsonStr)
                }
            } else {
                recentPrediction = null
            }
        } catch (e: Exception) { }
    }

    /**
     * Same as loadFavoriteLocations without the cache read and without reloading sun times.
     */
    suspend fun refreshFavoriteLocationsIfNeeded(context: Context? = null) {
        loadRecentPrediction(context)
        try {
            val list = UserRepository.listAllFavoriteLocations()
            favoriteLocations = list
            context?.let { saveFavoriteLocationsToCache(list, it) }
        } catch (e: Exception) { }
    }

    // --- 地点方法 ---
    val defaultFavoriteLocation: FavoriteLocation?
        get() = favoriteLocations.firstOrNull { it.isDefault }

    /**
     * 检查登录状态，如果 token 无效则跳转登录页。
     * 返回 true 表示可继续执行需要登录的操作。
     */
    private suspend fun checkLoginAndRedirect(): Boolean {
        // Returns true to let the caller go on, and false after sending the user to Login or on an
        // unexpected error.
        return try {
            if (!com.jaltara.snapwhen.data.local.TokenManager.isLoggedIn()) {
                com.jaltara.snapwhen.ui.nav.AppNav.replace("Login")
                return false
            }
            // 先检查 accessToken 是否未过期
            if (com.jaltara.snapwhen.data.local.TokenManager.isAccessTokenValid()) return true
            // Token 已过期，尝试获取有效的 accessToken
            try {
                // Tries to obtain a valid access token; any failure lands in the catch below.
                com.jaltara.snapwhen.data.api.AuthRepository.ensureValidAccessToken()
                true
            } catch (e: Exception) {
                // 判断是否为网络错误
                val msg = e.message ?: ""
                // Network-like failures are recognised only by keywords in the exception message;
                // on a match the action continues without a fresh token instead of forcing a new
                // login.
                val isNetworkError = msg.contains("网络请求失败") || msg.contains("服务繁忙") || msg.contains("网络") || msg.contains("超时") || msg.contains("连接")
                if (isNetworkError) {
                    // 网络错误不跳转登录页，返回 true
                    true
                } else {
                    // 其他错误跳转登录页
                    com.jaltara.snapwhen.ui.nav.AppNav.replace("Login")
                    false
                }
            }
        } catch (e: Exception) {
            // 其他异常也阻止操作
            false
        }
    }

    fun onLocationPermissionResult(fineGranted: Boolean) {
        // Only ever sets the tip; a later grant does not clear it here.
        if (!fineGranted) showPreciseLocationTip = true
    }

    fun locateCurrentPosition(context: Context) {
        scope.launch {
            // The flag and the placeholder text are set first so the address bar shows progress;
            // each exit below, including a caught exception, resets isLocating.
            isLocating = true
            address = "定位中..."
            try {
                // A null fix ends the flow with an empty address and an error asking for manual
                // input.
                val fix = LocationFetcher.fetchBest(context) ?: run {
                    address = ""
                    isLocating = false
                    errorMsg = "定位失败，请手动输入地址"
                    return@launch
                }
                // Rounded to three decimals: 29.56349 gives Math.round(29563.49) = 29563, so
                // 29.563. The global device position and the address coordinates get the same
                // values.
                val lat = Math.round(fix.lat * 1000) / 1000.0
                val lon = Math.round(fix.lng * 1000) / 1000.0
                currentLat = lat
                currentLon = lon

                addressLat = lat
                addressLon = lon
                addressHasCoords = true

                // Server lookup first, then the platform Geocoder.
                val result = reverseGeocode(context, lat, lon)
                if (result != null) {
                    // Display falls back from the full address to the joined parts, then to "lat,
                    // lon"; Locale.US keeps a decimal point whatever the device locale.
                    val display = result.fullAddress.ifEmpty { deduplicateAddressParts(result.parts) }
                        .ifEmpty { String.format(Locale.US, "%.3f, %.3f", lat, lon) }
                    address = display
                    addressCity = result.city
                    addressDistrict = result.district
                    addressPlace = result.place
                } else {
                    // With no geocode result the address bar shows the raw coordinates.
                    address = String.format(Locale.US, "%.3f, %.3f", lat, lon)
                }
                isLocating = false
                // Starts an evaluation in the current mode right away; evaluateByMode launches its
                // own coroutine, so its failures never reach this catch.
                evaluateByMode()
            } catch (e: Exception) {
                address = ""
                isLocating = false
                errorMsg = "定位失败，请手动输入地址"
            }
        }
    }

    private suspend fun reverseGeocode(
        context: Context,
        lat: Double,
        lon: Double
    ): ReverseGeoResult? {
        // runCatching turns any server failure into null so the local Geocoder gets a chance.
        val serverResult = runCatching {
            SunsetRepository.reverseGeocode(lat, lon)
        }.getOrNull()

        // The server answer counts only when it reports success with a non-empty address;
        // otherwise the local lookup decides.
        if (serverResult != null && serverResult.success && serverResult.address.isNotEmpty()) {
            // 从结构化字段中去掉为空的部分
            val hierarchyParts = listOf(
                serverResult.city,
                serverResult.district,
                serverResult.place
            ).filter { it.isNotEmpty() }
            return ReverseGeoResult(
                parts = hierarchyParts,
                city = serverResult.city,
                district = serverResult.district,
                place = serverResult.place,
                fullAddress = serverResult.address
            )
        }

        // Inside the class this call binds to the private suspend member below, since Kotlin
        // prefers a member over an extension with the same parameters.
        return reverseGeocodeLocal(context, lat, lon)
    }

    /**
     * Runs on Dispatchers.IO and returns null when no Geocoder is present or on any exception.
     */
    private suspend fun reverseGeocodeLocal(
        context: Context,
        lat: Double,
        lon: Double
    ): ReverseGeoResult? = withContext(Dispatchers.IO) {
        if (!android.location.Geocoder.isPresent()) return@withContext null
        // Locale.CHINA requests names in Chinese regardless of the device language.
        val geocoder = Geocoder(context, Locale.CHINA)
        try {
            // API 33 and up use the listener form, bridged into a suspend call; older versions use
            // the blocking call, which then blocks this IO thread rather than the caller's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val result = suspendCancellableCoroutine<ReverseGeoResult?> { cont ->
                    geocoder.getFromLocation(lat, lon, 5, object : Geocoder.GeocodeListener {
                        override fun onGeocode(addresses: MutableList<Address>) {
                        // 选取字段最丰富的一条
                        val best = if (addresses.isEmpty()) null else pickMostDetailed(addresses)
                        cont.resume(best?.let {
                            ReverseGeoResult(
                                parts = listOf(
                                    it.adminArea, it.locality,
                                    it.subAdminArea, it.subLocality,
                                    it.thoroughfare, it.featureName, it.premises
                                ).filterNotNull(),
                                city = it.adminArea.orEmpty(),
                                district = it.locality.orEmpty(),
                                place = listOf(it.subAdminArea, it.subLocality, it.thoroughfare, it.featureName, it.premises)
                                    .filter { s -> !s.isNullOrEmpty() }
                                    .joinToString(" ")
                            )
                        })
                        }
                        // An error resumes with null rather than throwing, so the caller just sees
                        // no result.
                        override fun onError(errorMessage: String?) { cont.resume(null) }
                    })
                }
                result
            } else {
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(lat, lon, 5)
                val best = if (addresses.isNullOrEmpty()) null else pickMostDetailed(addresses)
                best?.let {
                    ReverseGeoResult(
                        parts = listOf(
                            it.adminArea, it.locality,
                            it.subAdminArea, it.subLocality,
                            it.thoroughfare, it.featureName, it.premises
                        ).filterNotNull(),
                        city = it.adminArea.orEmpty(),
                        district = it.locality.orEmpty(),
                        place = listOf(it.subAdminArea, it.subLocality, it.thoroughfare, it.featureName, it.premises)
                            .filter { s -> !s.isNullOrEmpty() }
                            .joinToString(" ")
                    )
                }
            }
        } catch (_: Exception) { null }
    }

    /**
     * 从 Geocoder 返回的候选列表中选取字段最丰富（非空字段最多）的一条。
     */
    internal fun pickMostDetailed(addresses: List<Address>): Address {
        // Scores an address by how many of these seven fields are non-empty.
        fun detailCount(a: Address): Int = listOf(
            a.adminArea,
            a.locality,
            a.subAdminArea,
            a.subLocality,
            a.thoroughfare,
            a.featureName,
            a.premises
        ).count { !it.isNullOrEmpty() }
        // maxByOrNull keeps the first of equal scores, so counts [3, 5, 5] pick the second
        // address. The list must be non-empty: for an empty one the elvis branch indexes past the
        // end.
        return addresses.maxByOrNull { detailCount(it) } ?: addresses[0]
    }

    // Part of the HomeState class: the sunset and sunrise evaluation flows, which run
    // in a coroutine scope and update the page state, plus the helpers that apply
    // the automatic date shift returned by the server.
    fun evaluate(useFavoriteId: Boolean = false, latitude: Double? = null, longitude: Double? = null) {
        scope.launch {
            // A blank address or a running evaluation makes the call a no-op, so repeated taps
            // start one request; switchPredictMode and resetState clear isLoading, which lets a
            // new one start.
            if (address.isEmpty() || isLoading) return@launch
            // The login check runs before the epoch is bumped, so a redirect leaves a running
            // evaluation valid.
            if (!checkLoginAndRedirect()) return@launch
            // This request's epoch; any later evaluation, mode switch, invalidatePendingEvals or
            // resetState makes it stale.
            val epoch = ++evalEpoch
            isLoading = true
            errorMsg = ""
            // Notice, recommendations and AI state are cleared up front; evaluateResult is not
            // cleared here and changes only when a new result is accepted.
            sunsetShiftNotice = ""
            sunriseEvaluateResult = null
            locationRecommendations = emptyList()
            aiAdvice = ""
            parsedAdviceSections = emptyList()
            // Cancelling the old stream before recreating the parser state keeps its late lines
            // out of the new state.
            aiAdviceJob?.cancel()
            aiAdviceParseState = AiAdviceParser.createState()
            isAiLoading = false
            aiCompleteHint = false
            showAiSheet = false
            try {
                val favId = if (useFavoriteId) currentFavoriteLocationId else null
                // Coordinate priority: explicit arguments, then the address coordinates; the last
                // branch passes the arguments as given, which is (null, null) unless only one was
                // supplied.
                val (evalLat, evalLon) = if (latitude != null && longitude != null) {
                    latitude to longitude
                } else if (addressHasCoords) {
                    addressLat to addressLon
                } else latitude to longitude
                val result = SunsetRepository.evaluate(address, selectedDate, favId, evalLon, evalLat)
                // A result for a stale epoch, or arriving after a switch to sunrise, is dropped
                // without any state change.
                if (isEvalAlive(epoch, "sunset")) {
                    evaluateResult = result
                    recordId = result.recordId ?: ""
                    predictionToken = result.predictionToken ?: ""
                    val lat = result.latitude
                    val lon = result.longitude
                    // Server coordinates replace the address ones only when both are present and
                    // non-zero, so a (0.0, 0.0) answer keeps the old ones.
                    if (lat != null && lon != null && lat != 0.0 && lon != 0.0) {
                        addressLat = lat; addressLon = lon; addressHasCoords = true
                    }
                    // May move selectedDate to the server's target date; see applySunsetShift.
                    applySunsetShift(result)
                    // Refreshes the favorites list, without the cache, after a favorite-based
                    // evaluation.
                    if (useFavoriteId) loadFavoriteLocations()
                    TrackUtil.track("SUNSET_PREDICTION")
                }
            } catch (e: Exception) {
                if (isEvalAlive(epoch, "sunset")) {
                    val code = (e as? ApiException)?.errorCode
                    // This error code opens the past-time dialog instead of setting errorMsg.
                    if (code == "PAST_SUNSET") { pastSunsetMsg = "太阳公公下班打卡啦，要不要偷瞄一眼明天的天气剧本？"; showPastSunsetDialog = true }
                    else errorMsg = e.message ?: "评估失败，请重试"
                }
            } finally {
                // Only the newest request clears isLoading and currentFavoriteLocationId; a stale
                // one leaves both to the request or switch that superseded it.
                if (epoch == evalEpoch) { isLoading = false; currentFavoriteLocationId = null }
            }
        }
    }

    /**
     * Mirrors evaluate for sunrise; it also clears evaluateResult, so after a sunrise run only the
     * sunrise result is set.
     */
    fun evaluateSunrise(useFavoriteId: Boolean = false, latitude: Double? = null, longitude: Double? = null) {
        scope.launch {
            if (address.isEmpty() || isLoading) return@launch
            if (!checkLoginAndRedirect()) return@launch
            val epoch = ++evalEpoch
            isLoading = true
            errorMsg = ""
            sunriseEvaluateResult = null
            sunriseShiftNotice = ""
            evaluateResult = null
            locationRecommendations = emptyList()
            aiAdvice = ""
            parsedAdviceSections = emptyList()
            aiAdviceJob?.cancel()
            aiAdviceParseState = AiAdviceParser.createState()
            isAiLoading = false
            aiCompleteHint = false
            showAiSheet = false
            try {
                val favId = if (useFavoriteId) currentFavoriteLocationId else null
                val (evalLat, evalLon) = if (latitude != null && longitude != null) {
                    latitude to longitude
                } else if (addressHasCoords) {
                    addressLat to addressLon
                } else latitude to longitude
                val result = SunriseRepository.evaluate(address, selectedDate, favId, evalLon, evalLat)
                // Accepted only while this is still the newest epoch and the mode is still
                // sunrise.
                if (isEvalAlive(epoch, "sunrise")) {
                    sunriseEvaluateResult = result
                    recordId = result.recordId ?: ""
                    predictionToken = result.predictionToken ?: ""
                    val lat = result.latitude
                    val lon = result.longitude
                    if (lat != null && lon != null && lat != 0.0 && lon != 0.0) {
                        addressLat = lat; addressLon = lon; addressHasCoords = true
                    }
                    applySunriseShift(result)
                    if (useFavoriteId) loadFavoriteLocations()
                    TrackUtil.track("SUNSET_PREDICTION")
                }
            } catch (e: Exception) {
                if (isEvalAlive(epoch, "sunrise")) {
                    val code = (e as? ApiException)?.errorCode
                    if (code == "PAST_SUNSET") { pastSunsetMsg = "错过了清晨的霞光，别错过明早的惊喜，来看看明天日出吧！"; showPastSunsetDialog = true }
                    else errorMsg = e.message ?: "评估失败，请重试"
                }
            } finally {
                if (epoch == evalEpoch) { isLoading = false; currentFavoriteLocationId = null }
            }
        }
    }

    /**
     * Example: a request takes epoch 5; a mode switch moves evalEpoch to 6, so its result is
     * dropped, and switching back moves it to 7, so it stays dropped.
     */
    private fun isEvalAlive(epoch: Int, mode: String): Boolean = epoch == evalEpoch && predictMode == mode

    /**
     * autoShifted null counts as not shifted and clears the notice.
     */
    private fun applySunriseShift(result: SunriseEvaluateResult) {
        if (result.autoShifted != true) { sunriseShiftNotice = ""; return }
        sunriseShiftNotice = result.shiftNotice ?: ""
        val targetDateStr = result.targetDate.orEmpty()
        if (targetDateStr.isNotEmpty()) {
            // The date changes only if targetDate parses; selectedDate takes the server string as
            // it is, and defaultedDate is left alone, so onAppear treats the shifted date as
            // chosen.
            parseDateString(targetDateStr)?.let { selectedDateObj = it; selectedDate = targetDateStr }
        }
    }

    /**
     * Same steps as applySunriseShift for sunset results.
     */
    private fun applySunsetShift(result: SunsetEvaluateResult) {
        if (result.autoShifted != true) { sunsetShiftNotice = ""; return }
        sunsetShiftNotice = result.shiftNotice ?: ""
        val targetDateStr = result.targetDate.orEmpty()
        if (targetDateStr.isNotEmpty()) {
            parseDateString(targetDateStr)?.let { selectedDateObj = it; selectedDate = targetDateStr }
        }
    }

    // === 收藏与评估 ===

    fun evaluateWithFavorite(location: FavoriteLocation) {
        // The favorite's id is stored so evaluate sends it; that evaluation clears the id again
        // when it finishes as the newest request.
        address = location.address
        addressLat = location.latitude
        addressLon = location.longitude
        addressHasCoords = true
        currentFavoriteLocationId = location.id
        // Clears city, district and place so parts from an earlier geocode do not label this
        // favorite.
        addressCity = ""
        addressDistrict = ""
        addressPlace = ""
        showLocationSheet = false
        // Passes the coordinates explicitly, so they take priority over addressLat/addressLon
        // inside evaluate.
        evaluate(true, location.latitude, location.longitude)
    }

    /**
     * 日出模式用收藏地点评估
     */
    fun evaluateSunriseWithFavorite(location: FavoriteLocation) {
        // Same steps as evaluateWithFavorite, ending in a sunrise evaluation.
        currentFavoriteLocationId = location.id
        address = location.address
        addressCity = ""
        addressDistrict = ""
        addressPlace = ""
        addressLat = location.latitude
        addressLon = location.longitude
        addressHasCoords = true
        showLocationSheet = false
        evaluateSunrise(true, location.latitude, location.longitude)
    }

    /**
     * 按当前模式评估收藏地点
     */
    fun evaluateFavoriteByMode(location: FavoriteLocation) {
        // Any predictMode other than "sunrise" is treated as sunset, here and in evaluateByMode.
        if (predictMode == "sunrise") {
            evaluateSunriseWithFavorite(location)
        } else {
            evaluateWithFavorite(location)
        }
    }

    /**
     * 按当前模式评估
     */
    fun evaluateByMode() {
        if (predictMode == "sunrise") {
            evaluateSunrise()
        } else {
            evaluate()
        }
    }

    /**
     * 切换预测模式（日出 <-> 日落）
     * 切换时保留地址、经纬度，重置评估结果和推荐/AI 上下文。
     * 切换时立即清空 Loading 动画状态。
     */
    fun switchPredictMode(mode: String) {
        // Switching to the current mode is a no-op, so its results stay.
        if (predictMode == mode) return
        // 使已启动的(可能在旧模式下运行的)评估失效
        evalEpoch++
        isLoading = false
        stopLoadingAnimations()
        predictMode = mode
        // 清空结果与会话
        evaluateResult = null
        sunriseEvaluateResult = null
        recordId = ""
        predictionToken = ""
        errorMsg = ""
        sunsetShiftNotice = ""
        sunriseShiftNotice = ""
        locationRecommendations = emptyList()
        aiAdvice = ""
        parsedAdviceSections = emptyList()
        aiAdviceJob?.cancel()
        aiAdviceParseState = AiAdviceParser.createState()
        isAiLoading = false
        aiCompleteHint = false
        showAiSheet = false
        // 切换后根据新模式刷新日期默认值
        if (mode == "sunrise") {
            // Launched, not awaited, so the new default may arrive after this returns; it is
            // dropped if the user changed the date meanwhile.
            scope.launch { applySunriseDefaultDate() }
        } else {
            scope.launch { applySunsetDefaultDate() }
        }
    }

    /**
     * 首页「开始预测」入口：按当前模式触发评估。
     * - 有收藏地点 → 用收藏地点评估
     * - 否则若已有地址 → 用当前地址评估
     * - 否则提示并弹出位置选择面板
     */
    fun onStartPredictFromEntry() {
        // Priority: the default favorite, even when an address is already set, then the current
        // address, then a toast and the location sheet.
        val fav = defaultFavoriteLocation
        if (fav != null) {
            evaluateFavoriteByMode(fav)
            return
        }
        if (address.isNotEmpty()) {
            evaluateByMode()
            return
        }
        pendingToast = "请先选择预测地点"
        showLocationSheet = true
    }

    /**
     * 打开月相科普页。
     */
    fun onOpenMoonScience() {
        AppNav.push("MoonScience")
    }

    fun onMidAutumnClick() = onOpenMoonScience()

    /**
     * 获取地址显示标签（用于首页地址条）。
     */
    fun addressLabel(): String {
        // getShortAddress builds the label from the structured parts and the full address; an
        // empty result shows a fixed placeholder.
        val shortName = getShortAddress(addressCity, addressDistrict, addressPlace, address)
        return shortName.ifEmpty { "当前位置" }
    }

    // === 地址校验 ===

    fun validateAndProceed(
        inputAddress: String,
        dateStr: String,
        dateObj: Date,
        withDate: Boolean,
        onError: (String) -> Unit,
        onSuccess: () -> Unit
    ) {
        // Runs validation on the shared scope; onSuccess becomes the callback that closes the
        // source sheet, which is called for both a clear and an ambiguous match.
        scope.launch {
            // Note the argument order differs from this function's: error callback, then the date
            // flag and values, then onSuccess.
            this@HomeState.runValidateAndProceed(
                inputAddress, onError,
                withDate, dateStr, dateObj, onSuccess

            )
        }
    }

    fun onCandidateSelected(candidate: GeocodeCandidate) {
        // Applies the picked candidate as the address, with its structured parts and coordinates
        // rounded to three decimals.
        val fullAddress = buildCandidateFullAddress(candidate)
        address = fullAddress
        addressLat = Math.round(candidate.lat * 1000) / 1000.0
        addressLon = Math.round(candidate.lng * 1000) / 1000.0
        // A candidate at 0.0 on either axis is kept without coordinates, so the evaluation then
        // relies on the address text.
        addressHasCoords = candidate.lat != 0.0 && candidate.lng != 0.0
        addressCity = candidate.cityname
        addressDistrict = candidate.adname
        addressPlace = candidate.name

        // Mirrors the address into both input fields so a reopened sheet shows the chosen name.
        manualAddress = fullAddress
        tempManualAddress = fullAddress

        // A date picked together with the ambiguous address is applied now; copying the Date keeps
        // pendingDateObj separate from selectedDateObj.
        if (hasPendingDate) {
            selectedDateObj = Date(pendingDateObj.time)
            selectedDate = pendingDateStr
            hasPendingDate = false
        }

        showGeocodeCandidatesSheet = false
        geocodeCandidates = emptyList()

        // Continues to evaluation, or to the far-future confirmation when isFutureDateBeyond7Days
        // holds.
        proceedToEvaluateOrFarFutureConfirm()
    }

    fun proceedToEvaluateOrFarFutureConfirm() {
        if (isFutureDateBeyond7Days(selectedDateObj)) {
            showFarFutureConfirmDialog = true
        } else {
            evaluateByMode()
        }
    }

    // === AI 建议（结构化块流解析） ===

    private fun ContentBlock.deepClone(): ContentBlock = ContentBlock(
        type = type,
        text = text,
        items = items?.toList(),
        metricItems = metricItems?.toList(),
        timelineItems = timelineItems?.toList(),
        paramItems = paramItems?.toList(),
        ordered = ordered,
        level = level,
        tipIcon = tipIcon
    )

    /**
     * Copies a section and each child block with new lists, so snapshots handed to Compose do not
     * share lists with the parser state; list elements themselves are shared.
     */
    private fun AdviceSection.deepCloneFull(): AdviceSection = AdviceSection(
        id = id,
        title = title,
        level = level,
        children = children.map { it.deepClone() }.toMutableList()
    )

    fun requestAiAdvice() {
        // Without an address there is nothing to ask about, and the call is ignored.
        if (address.isEmpty()) return
        aiAdviceJob?.cancel()
        aiAdvice = ""
        parsedAdviceSections = emptyList()
        aiAdviceParseState = AiAdviceParser.createState()
        isAiLoading = true
        aiCompleteHint = false
        aiAdviceJob = scope.launch {
            // An empty token is sent as null.
            val token = predictionToken.ifEmpty { null }
            val flow = if (predictMode == "sunrise") {
                SunriseRepository.getLlmAdvice(recordId, address, selectedDate, token)
            } else {
                SunsetRepository.getLlmAdvice(recordId, address, selectedDate, token)
            }
            try {
                // Each chunk goes through the collector into ingestAdviceLine; collect returns
                // once the flow completes.
                flow.collect(HomeStateAiAdviceCollector(this@HomeState))
                isAiLoading = false
                // The final sections from the parser, cloned, replace the streamed snapshots.
                val finalSections = AiAdviceParser.finalize(aiAdviceParseState).map { it.deepCloneFull() }
                parsedAdviceSections = finalSections
                aiCompleteHint = true
                // Launched on the shared scope rather than inside this job, so cancelling
                // aiAdviceJob later does not stop the hint from hiding.
                scope.launch { hideAiCompleteHintAfterDelay() }
            } catch (e: Exception) {
                // A cancelled job returns without touching the flags, since the request or reset
                // that cancelled it has already set them.
                if (!isActive) return@launch
                isAiLoading = false
                aiCompleteHint = false
            }
        }
    }

    fun ingestAdviceLine(raw: String) {
        // Blank lines are dropped after trimming.
        val line = raw.trim()
        if (line.isEmpty()) return
        // 非 JSON 行包装为段落块
        val jsonLine = if (line.startsWith("{")) line else buildJsonObject {
            put("type", "paragraph")
            put("text", line)
        }.toString()
        AiAdviceParser.parseStreamChunk(jsonLine, aiAdviceParseState)
        // The snapshot holds the finished sections plus the one still being filled, so partial
        // content shows while streaming.
        val snapshot = aiAdviceParseState.sections
            .map { it.deepCloneFull() }
            .toMutableList()
        aiAdviceParseState.currentSection?.let { snapshot.add(it.deepCloneFull()) }
        parsedAdviceSections = snapshot
        // A non-empty marker, not content; it stops onAiButtonClick from starting a second
        // request.
        aiAdvice = "1"
    }

    fun onAiButtonClick() {
        showAiSheet = true
        TrackUtil.track("AI_SHOOTING_TIP")
        // Tracking fires on every open; a request starts only when no advice has arrived and none
        // is loading.
        if (aiAdvice.isEmpty() && !isAiLoading) {
            requestAiAdvice()
        }
    }

    // 分享卡片截图控制器
    var shareController: ShareCaptureController? = null

    /**
     * 加载动画：轮播文案 + 逐阶段进度文案。
     */
    fun startLoadingAnimations() {
        // Resets the carousel and restarts the stage timers before the new carousel job, which
        // replaces any running one.
        loadingCarouselIndex = 0
        tipsExiting = false
        startStageTimeline()
        carouselJob?.cancel()
        carouselJob = scope.launch {
            // Each cycle waits 3000 ms, sets tipsExiting, waits 220 ms, advances the index, pauses
            // 16 ms and clears the flag, so one turn takes about 3236 ms.
            while (isActive) {
                delay(CAROUSEL_INTERVAL_MS)
                tipsExiting = true
                delay(CAROUSEL_EXIT_MS)
                // Three tips, so the index runs 0, 1, 2, 0.
                loadingCarouselIndex = (loadingCarouselIndex + 1) % 3
                delay(16)
                tipsExiting = false
            }
        }
    }

    private fun startStageTimeline() {
        // Old stage jobs are cancelled first so two timelines never race on loadingStageIndex.
        clearStageTimers()
        val stages = getLoadSequence(predictMode).stages
        loadingStageIndex = 0
        // Stage 0 shows at once; every later stage gets its own job, all started together, so each
        // at value is an offset from the start. Example: at values 0, 2000, 5000 ms move the index
        // to 1 after 2 s and to 2 after 5 s.
        for (i in 1 until stages.size) {
            val idx = i
            // stageJobs is a read-only List in a var, so each += builds a new list and reassigns
            // it.
            stageJobs += scope.launch {
                delay(stages[i].at)
                loadingStageIndex = idx
            }
        }
    }

    private fun clearStageTimers() {
        stageJobs.forEach { it.cancel() }
        stageJobs = emptyList()
    }

    fun stopLoadingAnimations() {
        // Leaves both indices at their last values; startLoadingAnimations resets them.
        carouselJob?.cancel()
        carouselJob = null
        clearStageTimers()
    }

    /**
     * 获取推荐拍摄地点（异步，在后台调用）
     */
    fun getLocationRecommendations() {
        scope.launch {
            // Needs a recordId from an accepted evaluation; without one nothing happens, not even
            // the loading flag.
            if (recordId.isEmpty()) return@launch
            isLocationLoading = true
            try {
                // Same coordinate priority as the sun times, (0, 0) included.
                val coords = resolveSunTimeCoords()
                val recommendations = if (predictMode == "sunrise") {
                    // Both modes send the same arguments, including a fixed radius; only the
                    // repository differs.
                    SunriseRepository.getLocations(
                        address = address,
                        latitude = coords[0],
                        longitude = coords[1],
                        date = selectedDate,
                        radius = 5000.0,
                        recordId = recordId
                    )
                } else {
                    SunsetRepository.getLocations(
                        address = address,
                        latitude = coords[0],
                        longitude = coords[1],
                        date = selectedDate,
                        radius = 5000.0,
                        recordId = recordId
                    )
                }
                locationRecommendations = recommendations
                if (locationRecommendations.isNotEmpty()) {
                    navigateToLocationMap()
                } else {
                    pendingToast = "附近暂无推荐拍摄地，换个地点或日期试试吧"
                }
            } catch (e: Exception) {
                // Errors go to a toast, not errorMsg, so the result page stays visible.
                pendingToast = e.message ?: "获取推荐拍摄地失败，请稍后重试"
            } finally {
                isLocationLoading = false
            }
        }
    }

    /** 跳转推荐拍摄地地图页 */
    private fun navigateToLocationMap() {
        // The map centre uses the resolved prediction coordinates, while myLat/myLon carry the
        // device position; all values are passed as strings.
        val coords = resolveSunTimeCoords()
        val sunLat = coords[0]
        val sunLon = coords[1]
        AppNav.push("LocationMap", mapOf(
                "lat" to sunLat.toString(),
                "lon" to sunLon.toString(),
                "myLat" to currentLat.toString(),
                "myLon" to currentLon.toString(),
                "predictMode" to predictMode,
                "address" to address,
                "selectedDate" to selectedDate,
                "recordId" to recordId
            ))
    }

    /** 打开"定位管理"弹层，填充当前值作为默认值 */
    fun openLocationDateSheet() {
        // The address field is prefilled with the short label, not the full address.
        tempManualAddress = getShortAddress(addressCity, addressDistrict, addressPlace, address)
        // A copy, so edits to tempDateObj leave selectedDateObj unchanged.
        tempDateObj = Date(selectedDateObj.time)
        locationDateError = ""
        showLocationDateSheet = true
    }

    /** 打开「拍照技巧」弹窗，默认第一组 */
    fun openPhotoTipsSheet() {
        photoTipsGroup = 0
        showPhotoTipsSheet = true
    }

    /** 进入气象指标详情页。 */
    fun navigateToDetailMetrics() {
        // The whole result is serialized to JSON and passed as a route argument; with no result
        // for the current mode nothing is pushed.
        val encoded: String? = if (predictMode == "sunrise") {
            sunriseEvaluateResult?.let {
                json.encodeToString(SunriseEvaluateResult.serializer(), it)
            }
        } else {
            evaluateResult?.let {
                json.encodeToString(SunsetEvaluateResult.serializer(), it)
            }
        }
        if (encoded == null) return
        AppNav.push("DetailMetrics", mapOf(
                "evaluateResult" to encoded,
                "predictMode" to predictMode,
                "selectedDate" to selectedDate,
                "address" to address
            ))
    }

    /** 有分析结果且无加载、错误与确认弹窗时显示底栏 */
    fun shouldShowFloatingBar(): Boolean {
        // The trailing if-expression is the last operand of the && chain, so the bar needs no
        // load, no error, neither dialog and a result in the current mode.
        return !isLoading && errorMsg.isEmpty() && !showFarFutureConfirmDialog && !showPastSunsetDialog && if (predictMode == "sunrise"
        ) {
            sunriseEvaluateResult != null
        } else {
            evaluateResult != null
        }
    }

    // 判断是否处于结果态
    fun isResultState(): Boolean = shouldShowFloatingBar()

    // 底栏次按钮可点条件：推荐地点未在加载 + 当前结果含 recordId
    fun floatingSecondaryEnabled(): Boolean {
        // A null result makes isNullOrEmpty true, so the button stays disabled until a result with
        // a recordId exists.
        return !isLocationLoading && if (predictMode == "sunrise") {
            !sunriseEvaluateResult?.recordId.isNullOrEmpty()
        } else {
            !evaluateResult?.recordId.isNullOrEmpty()
        }
    }

    // 使进行中的旧评估失效
    fun invalidatePendingEvals() { evalEpoch++ }

    // 重置首页所有状态至初始状态（地址/日期/结果/推荐地点/AI 等）
    fun resetState() {
        // The epoch bump drops in-flight evaluations; predictMode, favorites, recentPrediction and
        // the fetched sun times are kept.
        evalEpoch++
        stopLoadingAnimations()
        address = ""
        // The fresh default uses the last fetched server default for the current mode, with the
        // hour rule as fallback.
        val defaultDate = if (predictMode == "sunrise") resolveSunriseDefaultDate() else resolveSunsetDefaultDate()
        selectedDate = formatDate(defaultDate)
        selectedDateObj = defaultDate
        // Recorded so onAppear sees this date as a default, not a user choice.
        defaultedDate = selectedDate
        sunriseShiftNotice = ""
        sunsetShiftNotice = ""
        isLoading = false
        evaluateResult = null
        sunriseEvaluateResult = null
        recordId = ""
        locationRecommendations = emptyList()
        errorMsg = ""
        addressLat = 0.0
        addressLon = 0.0
        addressHasCoords = false
        aiAdvice = ""
        parsedAdviceSections = emptyList()
        aiAdviceJob?.cancel()
        aiAdviceParseState = AiAdviceParser.createState()
        isAiLoading = false
        aiCompleteHint = false
        showLocationDialog = false
        manualAddress = ""
        isLocating = false
        showDatePicker = false
        isLocationLoading = false
        showAiSheet = false
        showLocationDateSheet = false
        addressCity = ""
        addressDistrict = ""
        addressPlace = ""
        tempManualAddress = ""
        tempDateObj = Date()
        locationDateError = ""
    }

    /** 统一关闭底弹层：按弹层键清理显示状态 + 对应错误字段。 */
    fun closeSheet(sheetKey: String) {
        // Unknown keys do nothing; closing the candidates sheet also drops any pending date.
        when (sheetKey) {
            "locationInput" -> { showLocationDialog = false; locationInputError = "" }
            "photoTips"     -> showPhotoTipsSheet = false
            "locationDate"  -> { showLocationDateSheet = false; locationDateError = "" }
            "ai"            -> showAiSheet = false
            "geocodeCandidates" -> { showGeocodeCandidatesSheet = false; geocodeCandidates = emptyList(); hasPendingDate = false }
            "datePicker"    -> { showDatePicker = false; datePickerError = "" }
            "lowScoreDatePicker" -> { showLowScoreDatePicker = false; lowScoreDatePickerError = "" }
        }
    }

    fun hasShareableResult(): Boolean =
        if (predictMode == "sunrise") sunriseEvaluateResult != null else evaluateResult != null

    fun shareLocationName(): String = addressLabel()

    // ═══ 分享 ═══

    private suspend fun buildShareCardData(): Any? {
        // Read each time a card is built, so a changed setting applies to the next share.
        val showQrCode = SettingsStore.isShareQrEnabled()
        return if (predictMode == "sunrise") {
            val result = sunriseEvaluateResult ?: return null
            if (isSunriseLowScore) {
                ShareDataBuilder.buildSunriseLowScoreData(result, shareLocationName(), getShareDateTimeText(selectedDateObj), showQrCode)
            } else {
                ShareDataBuilder.buildSunrisePredictionData(result, shareLocationName(), getShareDateTimeText(selectedDateObj), buildSunriseShareSceneTag(result), locationRecommendations, showQrCode)
            }
        } else {
            val result = evaluateResult ?: return null
            // Sunset cards pass null where sunrise cards pass a scene tag.
            ShareDataBuilder.buildSunsetShootingData(result, shareLocationName(), getShareDateTimeText(selectedDateObj), null, showQrCode)
        }
    }

    private fun shareTitle(): String = if (predictMode == "sunrise") "Snapwhen 日出预测分享" else "Snapwhen 日落预测分享"

    fun handleShareImage() {
        // Does nothing until the UI sets shareController, or while the current mode has no result.
        val controller = shareController ?: return
        if (!hasShareableResult()) return
        scope.launch {
            val data = buildShareCardData() ?: return@launch
            controller.runShare(data, shareTitle(), ShareAction.SHARE)
        }
    }

    fun handleSaveToAlbum() {
        val controller = shareController ?: return
        if (!hasShareableResult()) return
        scope.launch {
            val data = buildShareCardData() ?: return@launch
            controller.runShare(data, shareTitle(), ShareAction.SAVE)
        }
    }

    // ═══ 低分判断 ═══

    val isSunsetLowScore: Boolean get() = isLowScoreMode(evaluateResult)
    val isSunriseLowScore: Boolean get() = isSunriseLowScoreMode(sunriseEvaluateResult)

    // ═══ 数据类 ═══

    data class ReverseGeoResult(
        val parts: List<String>,
        val city: String,
        val district: String,
        val place: String,
        val fullAddress: String = "", // 完整地址（格式化地址）
    )

    /** DataStore 读取 */
    private suspend fun readPref(context: Context, key: String): String {
        // first() takes one snapshot of the store; a missing key reads as an empty string.
        val prefs = context.settingsDataStore.data.first()
        return prefs[stringPreferencesKey(key)] ?: ""
    }

    /** DataStore 写入 */
    private suspend fun writePref(context: Context, key: String, value: String) {
        // edit applies the change as one transaction and suspends until it is written.
        context.settingsDataStore.edit { it[stringPreferencesKey(key)] = value }
    }

}
