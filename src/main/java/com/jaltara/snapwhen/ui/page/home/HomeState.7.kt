package com.jaltara.snapwhen.ui.page.home

import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.model.FavoriteLocation
import com.jaltara.snapwhen.data.model.GeocodeCandidate
import com.jaltara.snapwhen.data.model.buildCandidateFullAddress
import com.jaltara.snapwhen.domain.util.AdviceSection
import com.jaltara.snapwhen.domain.util.AiAdviceParser
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.domain.util.ParseState
import com.jaltara.snapwhen.domain.util.TrackUtil
import com.jaltara.snapwhen.domain.util.getShortAddress
import com.jaltara.snapwhen.domain.util.isFutureDateBeyond7Days
import com.jaltara.snapwhen.ui.nav.AppNav
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class HomeState(
    private val scope: CoroutineScope
) {
    private var evalEpoch = 0

    /**
     * Set only by switchPredictMode and requestAiAdvice; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var aiAdviceParseState: ParseState

    // === 收藏与评估 ===

    fun evaluateWithFavorite(location: FavoriteLocation) {
        address = location.address
        addressLat = location.latitude
        addressLon = location.longitude
        addressHasCoords = true
        currentFavoriteLocationId = location.id
        // Cleared so name parts from an earlier candidate do not stay paired with the favourite's
        // address.
        addressCity = ""
        addressDistrict = ""
        addressPlace = ""
        showLocationSheet = false
        evaluate(true, location.latitude, location.longitude)
    }

    /**
     * 日出模式用收藏地点评估
     */
    fun evaluateSunriseWithFavorite(location: FavoriteLocation) {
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
        // Selecting the current mode keeps existing results.
        if (predictMode == mode) return
        // 使已启动的(可能在旧模式下运行的)评估失效
        evalEpoch++
        loading = false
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
        aiAdviceParseState = AiAdviceParser.createState()
        aiLoading = false
        aiCompleteHint = false
        showAiSheet = false
        // 切换后根据新模式刷新日期默认值
        if (mode == "sunrise") {
            // The default date is applied in a separate coroutine, after this reset has finished.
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
        // A default favourite takes priority over a typed address.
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
        val shortName = getShortAddress(addressCity, addressDistrict, addressPlace, address)
        return shortName.ifEmpty { "当前位置" }
    }

    // === 地址校验 ===

    fun validateAndProceed(
        inputAddress: String,
        dateStr: String,
        dateObj: Date,
        withDate: Boolean,
        errorMsgSetter: (String) -> Unit,
        closeSourceSheet: () -> Unit
    ) {
        scope.launch {
            // Inside launch, this refers to the coroutine scope, so the state object is passed
            // explicitly.
            runValidateAndProceed(
                inputAddress, errorMsgSetter,
                this@HomeState, withDate, dateStr, dateObj, closeSourceSheet
            )
        }
    }

    fun onCandidateSelected(candidate: GeocodeCandidate) {
        val fullAddress = buildCandidateFullAddress(candidate)
        address = fullAddress
        // Rounds to three decimals: 31.23456 becomes 31235 / 1000.0 = 31.235.
        addressLat = Math.round(candidate.lat * 1000) / 1000.0
        addressLon = Math.round(candidate.lng * 1000) / 1000.0
        // A candidate with either coordinate exactly 0.0 counts as having no coordinates, even one
        // on the equator or prime meridian.
        addressHasCoords = candidate.lat != 0.0 && candidate.lng != 0.0
        addressCity = candidate.cityname
        addressDistrict = candidate.adname
        addressPlace = candidate.name

        manualAddress = fullAddress
        tempManualAddress = fullAddress

        if (hasPendingDate) {
            // Copies the Date so later changes to pendingDateObj do not alter the selected date.
            selectedDateObj = Date(pendingDateObj.time)
            selectedDate = pendingDateStr
            // Clearing the flag applies a pending date to one selection only.
            hasPendingDate = false
        }

        showGeocodeCandidatesSheet = false
        geocodeCandidates = emptyList()

        proceedToEvaluateOrFarFutureConfirm()
    }

    fun proceedToEvaluateOrFarFutureConfirm() {
        // Dates more than seven days ahead wait for a confirmation instead of evaluating at once.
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
        metricsItems = metricsItems?.toList(),
        timelineItems = timelineItems?.toList(),
        paramItems = paramItems?.toList(),
        ordered = ordered,
        level = level,
        icon = icon
    )

    private fun AdviceSection.deepCloneFull(): AdviceSection = AdviceSection(
        id = id,
        title = title,
        level = level,
        children = children.map { it.deepClone() }.toMutableList()
    )

    fun requestAiAdvice() {
        if (address.isEmpty()) return
        aiAdvice = ""
        parsedAdviceSections = emptyList()
        // A fresh parser state keeps sections from an earlier request out of this one.
        aiAdviceParseState = AiAdviceParser.createState()
        aiLoading = true
        aiCompleteHint = false
        scope.launch {
            // An empty token is sent as null.
            val token = predictionToken.ifEmpty { null }
            val flow = if (predictMode == "sunrise") {
                SunriseRepository.getLlmAdvice(recordId, address, selectedDate, token)
            } else {
                SunsetRepository.getLlmAdvice(recordId, address, selectedDate, token)
            }
            try {
                flow.collect { chunk ->
                    ingestAdviceLine(chunk.content)
                }
                aiLoading = false
                // Finalizing after the flow completes yields the last section as well.
                val finalSections = AiAdviceParser.finalize(aiAdviceParseState).map { it.deepCloneFull() }
                parsedAdviceSections = finalSections
                aiCompleteHint = true
                scope.launch { followUpAiAdvice() }
            } catch (e: Exception) {
                aiLoading = false
                aiCompleteHint = false
            }
        }
    }

    fun ingestAdviceLine(raw: String) {
        val line = raw.trim()
        if (line.isEmpty()) return
        // 非 JSON 行包装为段落块
        val jsonLine = if (line.startsWith("{")) line else buildJsonObject {
            put("type", "paragraph")
            put("text", line)
        }.toString()
        AiAdviceParser.parseStreamChunk(jsonLine, aiAdviceParseState)
        // The parser keeps mutating its own sections, so published sections are copies that stay
        // fixed between chunks.
        val snapshot = aiAdviceParseState.sections
            .map { it.deepCloneFull() }
            .toMutableList()
        // The still-open section is included so partial text shows while streaming.
        aiAdviceParseState.currentSection?.let { snapshot.add(it.deepCloneFull()) }
        parsedAdviceSections = snapshot
        // Any non-empty value marks that advice has arrived; onAiButtonClick checks
        // aiAdvice.isEmpty() to avoid requesting again.
        aiAdvice = "1"
    }

    fun onAiButtonClick() {
        showAiSheet = true
        TrackUtil.track("AI_SHOOTING_TIP")
        // Opening the sheet starts a request only when nothing has arrived and none is running.
        if (aiAdvice.isEmpty() && !isAiLoading) {
            requestAiAdvice()
        }
    }

}
