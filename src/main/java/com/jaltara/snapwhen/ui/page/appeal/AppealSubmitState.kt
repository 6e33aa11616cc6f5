/*
 * Holds the Compose-observable state of an appeal form for one complaint and runs its network work
 * on the given scope. init checks the id and loads the complaint summary, uploadEvidence appends
 * screenshot URLs, and submit sends the trimmed text with those URLs. After a successful submit it
 * notifies app state and pops the page. Results and errors reach the UI through toastMessage,
 * while the uploading and submitting flags block overlapping calls.
 */
package com.jaltara.snapwhen.ui.page.appeal

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.data.model.SubmitAppealRequest
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 申诉提交页状态（≤ **3** 张截图、复用 [ComplaintRepository.uploadEvidence]） */
class AppealSubmitState(
    private val scope: CoroutineScope,
    private val context: Context,
    private val complaintId: String,
) {
    var complaint by mutableStateOf<ComplaintItem?>(null)
    var content by mutableStateOf("")
    var evidenceUrls by mutableStateOf<List<String>>(emptyList())
    var submitting by mutableStateOf(false)
    var uploading by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)

    fun init() {
        if (complaintId.isEmpty()) {
            toastMessage = "参数异常"
            AppNav.pop()
            return
        }
        // 拉原举报摘要（失败不阻断申诉提交）
        scope.launch {
            try {
                complaint = ComplaintRepository.getComplaintDetail(complaintId)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The minimum uses the trimmed text but the 500 maximum uses the raw text, so 495 characters
     * plus 10 trailing spaces fail even though the trimmed text fits.
     */
    fun canSubmit(): Boolean =
        content.trim().length >= 10 && content.length <= 500 && !submitting

    fun uploadEvidence(uris: List<Uri>) {
        if (uploading) return
        uploading = true
        scope.launch {
            try {
                // Free slots are counted when the coroutine runs: with one URL already held,
                // remaining is 2 and only the first two picked uris are uploaded.
                val remaining = 3 - evidenceUrls.size
                val toUpload = uris.take(remaining)
                val newUrls = mutableListOf<String>()
                for (uri in toUpload) {
                    val url = ComplaintRepository.uploadEvidence(context, uri)
                    newUrls.add(url)
                }
                // URLs are appended only after every upload in the batch succeeds, so one failure
                // discards the batch's earlier uploads.
                evidenceUrls = evidenceUrls + newUrls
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

    fun submit() {
        if (!canSubmit()) {
            // Only the too-short case gets a toast; overlong text or a submission already in
            // flight returns silently.
            if (content.trim().length < 10) toastMessage = "请至少输入10个字"
            return
        }
        submitting = true
        scope.launch {
            try {
                val req = SubmitAppealRequest(
                    complaintId = complaintId,
                    content = content.trim(),
                    evidence = evidenceUrls.ifEmpty { null },
                )
                ComplaintRepository.submitAppeal(req)
                // Runs only if submitAppeal returned without throwing.
                SnapwhenAppState.notifyAppealUpdated()
                toastMessage = "申诉已提交，我们会在3个工作日内复核"
                AppNav.pop()
            } catch (e: Exception) {
                toastMessage = mapErrorMessage(e)
            } finally {
                submitting = false
            }
        }
    }

    /**
     * Known ApiException codes map to fixed texts, other codes fall back to the exception's
     * message, and non-API failures get a generic retry message.
     */
    private fun mapErrorMessage(error: Exception): String = when (error) {
        is ApiException -> when (error.errorCode) {
            "APPEAL_FORBIDDEN"       -> "申诉权限不足，请联系客服"
            "APPEAL_DUPLICATE"       -> "该举报已有进行中的申诉，请勿重复提交"
            "APPEAL_NOT_APPLICABLE"  -> "该举报不支持申诉"
            else                     -> error.message
        }
        else -> "提交失败，请稍后重试"
    }
}
