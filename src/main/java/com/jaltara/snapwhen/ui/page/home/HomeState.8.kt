package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.model.getLoadSequence
import com.jaltara.snapwhen.domain.util.AiAdviceParser
import com.jaltara.snapwhen.domain.util.ParseState
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.getShortAddress
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.util.Date

/**
 * 首页状态管理
 */
class HomeState(
    private val scope: CoroutineScope
) {
    // 基础状态
    var address by mutableStateOf("")
    /**
     * selectedDate is the formatted text of selectedDateObj, and resetState always sets the two
     * together.
     */
    var selectedDate by mutableStateOf(formatDate(Date()))
    var selectedDateObj by mutableStateOf(Date())

    // 页面模式：sunset | sunrise
    var predictMode by mutableStateOf("sunset")

    var isLoading by mutableStateOf(false)
    var evaluateResult by mutableStateOf<SunsetEvaluateResult?>(null)
    var sunriseEvaluateResult by mutableStateOf<SunriseEvaluateResult?>(null)
    var recordId by mutableStateOf("")
    var locationRecommendations by mutableStateOf<List<LocationRecommendation>>(emptyList())
    var errorMsg by mutableStateOf("")
    
    // 当前位置
    var currentLat by mutableStateOf(0.0)
    var currentLon by mutableStateOf(0.0)
    
    // 地址详细信息
    var addressCity by mutableStateOf("")
    var addressDistrict by mutableStateOf("")
    var addressPlace by mutableStateOf("")
    var addressLat by mutableStateOf(0.0)
    var addressLon by mutableStateOf(0.0)
    var addressHasCoords by mutableStateOf(false)
    
    // 确认提示（超出分析时间等）
    var showPastSunsetDialog by mutableStateOf(false)
    var showFarFutureConfirmDialog by mutableStateOf(false)

    // 推荐拍摄地加载中
    var isLocationLoading by mutableStateOf(false)
    private var carouselJob: Job? = null
    var loadingCarouselIndex by mutableStateOf(0)
    var tipsExiting by mutableStateOf(false)
    private var stageJobs: List<Job> = emptyList()
    var loadingStageIndex by mutableStateOf(0)
    private var evalEpoch = 0

    // Toast 消息，供界面消费
    var pendingToast by mutableStateOf("")

    // Bottom sheet 内部临时状态
    var tempManualAddress by mutableStateOf("")
    var tempDateObj by mutableStateOf(Date())
    // 定位管理弹层的校验错误提示
    var locationDateError by mutableStateOf("")

    // Bottom sheet 显示状态
    var showLocationDateSheet by mutableStateOf(false)

    /** 拍照技巧弹窗及其当前分组 */
    var showPhotoTipsSheet by mutableStateOf(false)
    var photoTipsGroup by mutableStateOf(0)

    // 次日日出/日落自动平移提示
    var sunriseShiftNotice by mutableStateOf("")
    var sunsetShiftNotice by mutableStateOf("")

    var aiAdvice by mutableStateOf("")               // 累积文本
    var parsedAdviceSections by mutableStateOf<List<AdviceAdviceSection>>(emptyList())
    var aiAdviceParseState: ParseState? = null
    var aiLoading by mutableStateOf(false)           // 流式进行中，true=出 loading
    var aiCompleteHint by mutableStateOf(false)      // 流结束后的完成提示

    // UI state for dialogs and inputs
    var showLocationDialog by mutableStateOf(false)
    var manualAddress by mutableStateOf("")
    var locating by mutableStateOf(false)
    var showDatePicker by mutableStateOf(false)

    // AI 建议 sheet
    var showAiSheet by mutableStateOf(false)

    // 地点候选选择 sheet
    var showGeocodeCandidatesSheet by mutableStateOf(false)

    // 低日出/日落分数的日期选择弹窗
    var showLowScoreDatePicker by mutableStateOf(false)

    // 低分日期选择弹窗的错误提示
    var lowScoreDatePickerError by mutableStateOf("")

    // 输入格式/校验错误（不污染 errorMsg）
    var locationInputError by mutableStateOf("")
    var datePickerError by mutableStateOf("")

    // 候选地点状态
    var geocodeCandidates by mutableStateOf<List<GeocodeCandidate>>(emptyList())
    var hasPendingDate by mutableStateOf(false)

    // 分享卡片截图控制器
    var shareController: ShareCaptureController? = null

    /**
     * 加载动画：轮播文案 + 逐阶段进度文案。
     */
    fun startLoadingAnimations() {
        loadingCarouselIndex = 0
        tipsExiting = false
        startStageTimeline()
        // Cancelling the previous loop prevents two loops from advancing the same index.
        carouselJob?.cancel()
        carouselJob = scope.launch {
            while (isActive) {
                delay(3000)
                tipsExiting = true
                delay(220)
                // Each cycle shows a tip for 3000 ms, raises tipsExiting for a 220 ms exit, then
                // steps the index through 0, 1, 2 and back to 0.
                loadingCarouselIndex = (loadingCarouselIndex + 1) % 3
                // The 16 ms pause lets the new index land before tipsExiting clears, so the next
                // tip enters rather than reappearing mid-exit.
                delay(16)
                tipsExiting = false
            }
        }
    }

    private fun startStageTimeline() {
        // Old timers are cancelled first, or a leftover job could move loadingStageIndex after a
        // restart.
        clearStageTimers()
        val stages = getLoadSequence(predictMode).stages
        loadingStageIndex = 0
        for (i in 1 until stages.size) {
            val idx = i
            // Every job delays from the same start, so stages[i].at is an offset from when loading
            // began, not from the previous stage.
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
        carouselJob?.cancel()
        carouselJob = null
        clearStageTimers()
    }

    /**
     * 获取推荐拍摄地点（异步，在后台调用）
     */
    fun getLocationRecommendations() {
        scope.launch {
            // Without a recordId the coroutine returns before isLocationLoading is raised, so
            // nothing needs undoing.
            if (recordId.isEmpty()) return@launch
            isLocationLoading = true
            try {
                // coords[0] is latitude and coords[1] is longitude, both here and in
                // navigateToLocationMap.
                val coords = resolveSunTimeCoords()
                val recommendations = if (predictMode == "sunrise") {
                    SunriseRepository.getLocations(
                        address = address,
                        refLat = coords[0],
                        refLon = coords[1],
                        selectedDate = selectedDate,
                        searchRadiusM = 5000.0,
                        recordId = recordId
                    )
                } else {
                    SunsetRepository.getLocations(
                        address = address,
                        refLat = coords[0],
                        refLon = coords[1],
                        selectedDate = selectedDate,
                        searchRadiusM = 5000.0,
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
                // The exception's own message is shown when it has one, otherwise the generic
                // text.
                pendingToast = e.message ?: "获取推荐拍摄地失败，请稍后重试"
            } finally {
                // Cleared in finally so the secondary button re-enables after success, an empty
                // list or a failure.
                isLocationLoading = false
            }
        }
    }

    /** 跳转推荐拍摄地地图页 */
    private fun navigateToLocationMap() {
        val coords = resolveSunTimeCoords()
        val sunLat = coords[0]
        val sunLon = coords[1]
        // The sun reference point and the device position go as separate pairs. Every argument is
        // passed as a string.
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
        tempManualAddress = getShortAddress(addressCity, addressDistrict, addressPlace, address)
        // Date is mutable, so the sheet edits a copy and selectedDateObj stays unchanged until
        // confirmed.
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
        val encoded: String? = if (predictMode == "sunrise") {
            sunriseEvaluateResult?.let {
                json.encodeToString(SunriseEvaluateResult.serializer(), it)
            }
        } else {
            evaluateResult?.let {
                json.encodeToString(SunsetEvaluateResult.serializer(), it)
            }
        }
        // With no result for the current mode there is nothing to show, so no navigation happens.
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
        // The trailing if is one operand of the && chain. Only the result matching predictMode
        // counts.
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
        // A missing result gives a null recordId, which isNullOrEmpty treats as empty, so the
        // button stays disabled.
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
        // Bumping the epoch matches invalidatePendingEvals, so evaluations already running are
        // marked stale before their results are cleared.
        evalEpoch++
        stopLoadingAnimations()
        address = ""
        // The default date depends on predictMode, so the mode must be set before calling reset.
        // Current position, geocode candidates and photo tips state are not reset here.
        val defaultDate = if (predictMode == "sunrise") resolveSunriseDefaultDate() else resolveSunsetDefaultDate()
        selectedDate = formatDate(defaultDate)
        selectedDateObj = defaultDate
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
        // A fresh parser state is used rather than null, so later streamed advice starts from an
        // empty parse.
        aiAdviceParseState = AiAdviceParser.createState()
        aiLoading = false
        aiCompleteHint = false
        showLocationDialog = false
        manualAddress = ""
        locating = false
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
        // Unknown keys are ignored. Closing the candidates sheet also drops the candidates and any
        // pending date.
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

    companion object {
        // ignoreUnknownKeys keeps encoding and later decoding of results tolerant of extra fields.
        // One shared instance serves all calls.
        private val json: Json = Json { ignoreUnknownKeys = true }
    }
}
