/*
 * Holds the Compose-observable state of a spot complaint form and runs its upload and submit work
 * on the caller-supplied scope. Evidence uploads add the returned URLs to evidenceUrls, up to
 * three in total. Submit packs the reason, the trimmed content and those URLs into one request.
 * Both operations clear their busy flag in finally and report failures through toastMessage.
 * Context must be set before uploadEvidence does anything.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.model.SubmitComplaintRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 举报弹窗状态：
 * 1. 举报原因与补充说明
 * 2. 截图按钮 [ComplaintRepository.uploadEvidence]，最多 3 张
 * 3. 提交按钮发送 [SubmitComplaintRequest]
 */
class SpotComplaintState(
    private val spotId: Long,
    private val scope: CoroutineScope,
) {
    var selectedReason by mutableStateOf("PORNO")
    var content by mutableStateOf("")
    var evidenceUrls by mutableStateOf(listOf<String>())
    var uploading by mutableStateOf(false)
    var submitting by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)
    var submitSucceeded by mutableStateOf(false)

    /** 上传截图所需的 Context，未设置时不上传 */
    var context: Context? = null

    /**
     * Submission needs all three: no submit in flight, content of at most 500 characters, and at
     * least 10 characters after trimming when the reason is OTHER. For example, OTHER with "
     * short  " trims to 5 characters and fails.
     */
    fun canSubmit(): Boolean =
        !submitting &&
            content.length <= 500 &&
            (selectedReason != "OTHER" || content.trim().length >= 10)

    fun uploadEvidence(uris: List<Uri>) {
        val ctx = context ?: return
        scope.launch {
            uploading = true
            try {
                val results = mutableListOf<String>()
                // Only the free slots are filled: with 2 URLs held, remain is 1, so only the first
                // picked Uri is uploaded.
                val remain = 3 - evidenceUrls.size
                val toUpload = uris.take(remain)
                for (uri in toUpload) {
                    results += ComplaintRepository.uploadEvidence(ctx, uri)
                }
                // URLs are added only after the whole loop finishes, so if one upload throws, the
                // earlier results from that batch are discarded.
                evidenceUrls = evidenceUrls + results
                toastMessage = "上传成功"
            } catch (e: Exception) {
                toastMessage = e.message ?: "截图上传失败"
            } finally {
                uploading = false
            }
        }
    }

    fun removeEvidence(index: Int) {
        // An out-of-range index leaves the list unchanged.
        evidenceUrls = evidenceUrls.filterIndexed { i, _ -> i != index }
    }

    fun submit(onSuccess: (Boolean) -> Unit) {
        if (!canSubmit()) return
        scope.launch {
            submitting = true
            try {
                // Blank content and empty evidence are sent as null rather than as empty values.
                ComplaintRepository.submitComplaint(
                    SubmitComplaintRequest(
                        targetType = "SPOT_SHARE",
                        targetId = spotId.toString(),
                        reasonType = selectedReason,
                        content = content.trim().ifEmpty { null },
                        evidence = evidenceUrls.ifEmpty { null },
                        source = "ANDROID",
                    )
                )
                submitSucceeded = true
                SnapwhenAppState.notifyComplaintUpdated()
                onSuccess(true)
            } catch (e: Exception) {
                toastMessage = e.message ?: "提交失败，请重试"
                onSuccess(false)
            } finally {
                submitting = false
            }
        }
    }
}
