package com.jaltara.snapwhen.ui.page.home

import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.domain.util.AiAdviceParser
import com.jaltara.snapwhen.domain.util.ParseState
import com.jaltara.snapwhen.domain.util.TrackUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Part of the HomeState class: the sunset and sunrise evaluation flows, which run
// in a coroutine scope and update the page state, plus the helpers that apply
// the automatic date shift returned by the server.
// Members used here, declared in other parts:
//   val address: String
//   var selectedDate: String
//   var isLoading: Boolean
//   var errorMsg: String
//   var recordId: String
//   var predictionToken: String
//   var addressLat: Double
//   var addressLon: Double
//   var addressHasCoords: Boolean
//   var currentFavoriteLocationId: Long?
//   var sunriseEvaluateResult: SunriseEvaluateResult?
//   var sunriseShiftNotice: String
//   var sunsetShiftNotice: String
//   val predictMode: String
//   suspend fun loadFavoriteLocations(context: Context = ...)
//   fun parseDateString(s: String): Date?
//   fun setSelectedDateObj(date: Date)
class HomeState(private val scope: CoroutineScope) {
    /**
     * Bumped by every evaluation that starts. A request whose captured epoch no longer matches is
     * stale and must not write results.
     */
    private var evalEpoch = 0
    private var aiAdviceParseState: ParseState? = null

    fun evaluate(useFavoriteId: Boolean, latitude: Double?, longitude: Double?) {
        scope.launch {
            // A call made while loading is dropped, not queued.
            if (address.isEmpty() || isLoading) return@launch
            val epoch = ++evalEpoch
            isLoading = true
            errorMsg = ""
            sunsetShiftNotice = ""
            sunriseEvaluateResult = null
            locationRecommendations = emptyList()
            aiAdvice = ""
            parsedAdviceSections = emptyList()
            // A fresh parser state keeps advice from the previous evaluation from mixing into this
            // one.
            aiAdviceParseState = AiAdviceParser.createState()
            aiLoading = false
            aiCompleteHint = false
            showAiSheet = false
            try {
                val favId = if (useFavoriteId) currentFavoriteLocationId else null
                // Explicit coordinates win, then the address's stored coordinates. Otherwise the
                // arguments pass through, with at least one of them null. The repository takes
                // longitude before latitude.
                val (evalLat, evalLon) = if (latitude != null && longitude != null) {
                    latitude to longitude
                } else if (addressHasCoords) {
                    addressLat to addressLon
                } else latitude to longitude
                val result = SunsetRepository.evaluate(address, selectedDate, favId, evalLon, evalLat)
                if (isEvalAlive(epoch, "sunset")) {
                    evaluateResult = result
                    recordId = result.recordId ?: ""
                    predictionToken = result.predictionToken ?: ""
                    val lat = result.latitude
                    val lon = result.longitude
                    // A zero latitude or longitude counts as missing and does not replace the
                    // stored coordinates.
                    if (lat != null && lon != null && lat != 0.0 && lon != 0.0) {
                        addressLat = lat; addressLon = lon; addressHasCoords = true
                    }
                    applySunsetShift(result)
                    if (useFavoriteId) loadFavoriteLocations()
                    TrackUtil.track("SUNSET_PREDICTION")
                }
            } catch (e: Exception) {
                if (isEvalAlive(epoch, "sunset")) {
                    val code = (e as? ApiException)?.errorCode
                    // This error code opens a dialog instead of setting errorMsg.
                    if (code == "PAST_SUNSET") { pastSunsetMsg = "太阳公公下班打卡啦，要不要偷瞄一眼明天的天气剧本？"; showPastSunsetDialog = true }
                    else errorMsg = e.message ?: "评估失败，请重试"
                }
            } finally {
                // Only the latest evaluation clears the loading flag and the favorite id. A
                // superseded one leaves them to the newer run. The id is cleared after each run,
                // so it applies to one evaluation only.
                if (epoch == evalEpoch) { isLoading = false; currentFavoriteLocationId = null }
            }
        }
    }

    fun evaluateSunrise(useFavoriteId: Boolean = false, latitude: Double? = null, longitude: Double? = null) {
        scope.launch {
            if (address.isEmpty() || isLoading) return@launch
            val epoch = ++evalEpoch
            isLoading = true
            errorMsg = ""
            sunriseEvaluateResult = null
            sunriseShiftNotice = ""
            evaluateResult = null
            locationRecommendations = emptyList()
            aiAdvice = ""
            parsedAdviceSections = emptyList()
            aiAdviceParseState = AiAdviceParser.createState()
            aiLoading = false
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
                    // The sunrise flow checks the same error code as the sunset flow.
                    if (code == "PAST_SUNSET") { pastSunsetMsg = "错过了清晨的霞光，别错过明早的惊喜，来看看明天日出吧！"; showPastSunsetDialog = true }
                    else errorMsg = e.message ?: "评估失败，请重试"
                }
            } finally {
                if (epoch == evalEpoch) { isLoading = false; currentFavoriteLocationId = null }
            }
        }
    }

    /**
     * A result is applied only if no newer evaluation has started and the page is still in the
     * mode that issued it. Switching between sunrise and sunset mid-request drops the reply.
     */
    private fun isEvalAlive(epoch: Int, mode: String): Boolean = epoch == evalEpoch && predictMode == mode

    private fun applySunriseShift(result: SunriseEvaluateResult) {
        // A null autoShifted counts as not shifted and clears the notice.
        if (result.autoShifted != true) { sunriseShiftNotice = ""; return }
        sunriseShiftNotice = result.shiftNotice ?: ""
        val targetDateStr = result.targetDate.orEmpty()
        if (targetDateStr.isNotEmpty()) {
            // selectedDate changes only when the target date parses. The notice is kept even if
            // parsing fails.
            parseDateString(targetDateStr)?.let { setSelectedDateObj(it); selectedDate = targetDateStr }
        }
    }

    private fun applySunsetShift(result: SunsetEvaluateResult) {
        if (result.autoShifted != true) { sunsetShiftNotice = ""; return }
        sunsetShiftNotice = result.shiftNotice ?: ""
        val targetDateStr = result.targetDate.orEmpty()
        if (targetDateStr.isNotEmpty()) {
            parseDateString(targetDateStr)?.let { setSelectedDateObj(it); selectedDate = targetDateStr }
        }
    }

}
