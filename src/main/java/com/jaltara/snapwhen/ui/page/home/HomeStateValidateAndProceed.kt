/*
 * Checks a typed address with the server geocoder and routes it three ways: a failure reports
 * through setErrorMsg, an ambiguous match stores candidates and any picked date for
 * onCandidateSelected, and a clear match becomes the address. Both positive cases call
 * closeSourceSheet, but only the clear match continues to proceedToEvaluateOrFarFutureConfirm
 * here.
 */
package com.jaltara.snapwhen.ui.page.home

import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.net.ApiException
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException

/**
 * 地址校验：trim 后做地理编码；有歧义时弹出候选列表，
 * 成功则写入地址并调用 [proceedToEvaluateOrFarFutureConfirm]。
 */
suspend fun HomeState.runValidateAndProceed(
    inputAddr: String,
    setErrorMsg: (String) -> Unit,
    withPickedDate: Boolean,
    pickedDateStr: String,
    pickedDateObj: Date,
    closeSourceSheet: () -> Unit
) {
    // Length is checked after trimming, so a single character padded with spaces fails.
    if (inputAddr.trim().length < 2) {
        setErrorMsg("地址过短，请输入更完整的地点名称")
        return
    }
    isGeocodeLoading = true
    setErrorMsg("")
    try {
        val geocodeResult = SunsetRepository.geocode(inputAddr.trim())
        if (!geocodeResult.success) {
            setErrorMsg(geocodeResult.message ?: "未找到该地点，请补充行政区或修正名称")
        } else if (geocodeResult.ambiguous) {
            val cands = geocodeResult.candidates
            if (cands.isNullOrEmpty()) {
                setErrorMsg("未找到该地点，请补充行政区或修正名称")
            } else {
                geocodeCandidates = cands
                hasPendingDate = withPickedDate
                if (withPickedDate) {
                    pendingDateStr = pickedDateStr
                    pendingDateObj = Date(pickedDateObj.time)
                } else {
                    pendingDateStr = ""
                    hasPendingDate = false
                }
                closeSourceSheet()
                showGeocodeCandidatesSheet = true
            }
        } else {
            address = inputAddr.trim()
            // No coordinates are kept for a typed address, so the evaluation sends only the text.
            addressHasCoords = false
            addressCity = ""
            addressDistrict = ""
            addressPlace = ""
            if (withPickedDate) {
                selectedDateObj = Date(pickedDateObj.time)
                selectedDate = pickedDateStr
            }
            closeSourceSheet()
            proceedToEvaluateOrFarFutureConfirm()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so cancelling the launching coroutine is not shown as an error.
        throw e
    } catch (e: Exception) {
        val code = (e as? ApiException)?.errorCode
        // An expired login is reported on the page's errorMsg, not in the sheet's error field.
        if (code == "AUTH_EXPIRED") {
            errorMsg = e.message ?: "登录已过期，请重新登录"
        } else {
            setErrorMsg(e.message ?: "地址校验失败，请重试")
        }
    } finally {
        isGeocodeLoading = false
    }
}
