package com.jaltara.snapwhen.ui.page.home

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json

@Stable
class HomeState(
    private val scope: CoroutineScope,
) {
    // ── 常量 ──
    companion object {
        /**
         * The hour value 20 means 20:00 local time.
         */
        const val SUNSET_LOCAL_FALLBACK_HOUR = 20 // 日落时间获取失败时的兜底本地时间（20:00）
        const val SUNRISE_LOCAL_FALLBACK_HOUR = 8  // 日出时间获取失败时的兜底本地时间（08:00）
        private const val CAROUSEL_INTERVAL_MS = 3000L // 预测进度弹窗轮播提示间隔（毫秒）
        private const val CAROUSEL_EXIT_MS = 220L      // 轮播提示切换时的退出动画时长（毫秒）
        const val PHOTO_WINDOW_GRACE_MINUTES = 30 // 拍照时间窗口宽限（分钟）
        private const val AI_COMPLETE_HINT_MS = 1500L   // AI点评卡片加载完成后提示显示时长（毫秒）
        /** 上次查询结果本地缓存 key */
        const val RECENT_PREDICTION_CACHE_KEY = "snapwhen_home_recent_prediction"
        /** 常用地点本地缓存 key */
        const val FAVORITE_LOCATIONS_CACHE_KEY = "snapwhen_favorite_locations_cache"
        /**
         * ignoreUnknownKeys lets decoding skip fields the target class doesn't declare, instead of
         * throwing.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }

    // ── 加载轮播任务 ──
    private var carouselJob: Job? = null

    // ── 分享 ──
    private var shareController: ShareCaptureController? = null // 分享截图控制器

    // ── 请求并发控制 ──────────────────────────────────────────────────────────
    private var evalEpoch = 0

    // ── 响应式状态 ────────────────────────────────────────────────────────────
    var address         by mutableStateOf("")
    /**
     * This is captured once at construction, so a state object that outlives midnight keeps the
     * previous day until it is reassigned.
     */
    var selectedDate    by mutableStateOf(formatDate(Date()))
    var isLoading       by mutableStateOf(false)
    var evaluateResult  by mutableStateOf<SunsetEvaluateResult?>(null)
    var recordId        by mutableStateOf("")
    var predictionToken by mutableStateOf("")
    var locationRecommendations by mutableStateOf<List<LocationRecommendation>>(emptyList())
    var errorMsg        by mutableStateOf("")

    /**
     * 0.0,0.0 is a real coordinate, so these defaults can't mark "no location"; addressHasCoords
     * is the flag that does.
     */
    var addressLat      by mutableStateOf(0.0)
    var addressLon      by mutableStateOf(0.0)
    var addressHasCoords by mutableStateOf(false)

    /** 当前地址坐标，委托给 SnapwhenAppState（全局单一数据源）*/
    var currentLat  by SnapwhenAppState::currentLat
    var currentLon  by SnapwhenAppState::currentLon
    /** 地址市级行政区（如"重庆市"），委托给 SnapwhenAppState */
    var addressCity by SnapwhenAppState::addressCity

    var addressDistrict by mutableStateOf("")
    var addressPlace    by mutableStateOf("")

    var aiAdvice          by mutableStateOf("")
    var parsedAdviceSections by mutableStateOf<List<AdviceSection>>(emptyList())
    var isAiLoading       by mutableStateOf(false)
    var aiCompleteHint    by mutableStateOf(false)   // 加载完成提示，1.5s 后自动消失
    /**
     * This is not snapshot state, so updating it never recomposes anything. Only the published
     * fields such as parsedAdviceSections do.
     */
    private var aiAdviceParseState: ParseState = AiAdviceParser.createState()

    var showLocationDialog by mutableStateOf(false)
    var manualAddress      by mutableStateOf("")
    var locationInputError by mutableStateOf("")
    var isLocating         by mutableStateOf(false)

    var showDatePicker     by mutableStateOf(false)
    var datePickerError    by mutableStateOf("")
    /**
     * java.util.Date is mutable. Mutating it in place doesn't notify the state, so assign a new
     * Date to trigger recomposition.
     */
    var selectedDateObj    by mutableStateOf(Date())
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
     * This has its own Date instance, separate from selectedDateObj, so editing the temporary pick
     * leaves the confirmed date untouched until it is assigned.
     */
    var tempDateObj             by mutableStateOf(Date())
    var tempManualAddress       by mutableStateOf("")
    var locationDateError       by mutableStateOf("")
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
    var currentFavoriteLocationId by mutableStateOf<String?>(null)

    // ── 最近一次预测数据 ──────────────────────
    /** 最近成功的预测记录 */
    var recentPrediction by mutableStateOf<HistoryRecord?>(null)

    // ── 轮播提示与加载动画状态
    var loadingCarouselIndex by mutableIntStateOf(0)
    var tipsExiting          by mutableStateOf(false)  // 控制退出动画
    /**
     * mutableIntStateOf holds the Int without boxing, which mutableStateOf<Int> would do.
     */
    var loadingStageIndex    by mutableIntStateOf(0)
    /**
     * These are plain Job references, not observed by Compose. Replacing the list doesn't cancel
     * the jobs already held in it.
     */
    var stageJobs: List<kotlinx.coroutines.Job> = emptyList()

    // ── 预测类型状态
    /** 当前预测类型，默认 sunset（日落），sunrise 为日出 */
    var predictMode by mutableStateOf("sunset")

    /** 日出评估结果 */
    var sunriseEvaluateResult by mutableStateOf<SunsetEvaluateResult?>(null)

    // ── 功能配置状态─────────────────────────────────────────────────────
    /** 功能开关配置；null 表示尚未加载 */
    var sunriseConfig by mutableStateOf<SnapwhenFeatureConfig?>(null)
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
}
