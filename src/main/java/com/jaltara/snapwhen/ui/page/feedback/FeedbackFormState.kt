/*
 * Holds the Compose-observable state of a feedback form and runs its server calls through
 * FeedbackRepository. Each action launches a coroutine on the given scope, writes the results back
 * into the fields, reports the outcome through toastMessage and clears its busy flag in finally. A
 * successful save or submit calls SnapwhenAppState.notifyFeedbackUpdated and then replaces the
 * page with the FeedbackList route. In edit mode, loadForEditIfNeeded overwrites every field with
 * the server copy, so calling it after the user has typed discards their input.
 */
package com.jaltara.snapwhen.ui.page.feedback

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.FeedbackRepository
import com.jaltara.snapwhen.data.model.UpdateFeedbackRequest
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * FeedbackFormPage 的状态持有者。
 *
 * [feedbackId] 为空 = 新建（提交）；非空 = 编辑草稿（更新）。
 */
class FeedbackFormState(
    private val scope: CoroutineScope,
    private val context: Context,
    private val feedbackId: String
) {
    var type: String by mutableStateOf("feature")
    var title: String by mutableStateOf("")
    var content: String by mutableStateOf("")
    var contact: String by mutableStateOf("")
    var screenshots: List<String> by mutableStateOf(emptyList())

    var submitting: Boolean by mutableStateOf(false)
    var savingDraft: Boolean by mutableStateOf(false)
    var uploading: Boolean by mutableStateOf(false)
    /** 本次提交拿到的服务端 id */
    var submittedId: String by mutableStateOf("")
    /**
     * Set to a message on every outcome; this class never resets it to null.
     */
    var toastMessage: String? by mutableStateOf(null)

    val editing: Boolean get() = feedbackId.isNotEmpty()

    /**
     * On failure the fields keep their current values and only a toast is shown.
     */
    fun loadForEditIfNeeded() {
        if (!editing) return
        scope.launch {
            try {
                val d = FeedbackRepository.getFeedbackDetail(feedbackId)
                type = d.type
                title = d.title
                content = d.content
                contact = d.contact
                screenshots = d.screenshots
            } catch (e: Exception) {
                toastMessage = "加载草稿失败"
            }
        }
    }

    fun uploadScreenshots(uris: List<Uri>) {
        // The flag rejects a second batch while one is in flight, so the slot count below is read
        // from a settled list.
        if (uploading) return
        uploading = true
        scope.launch {
            try {
                val out = mutableListOf<String>()
                // Uploads only as many as there are free slots out of three: with one screenshot
                // stored and four picked, only the first two are uploaded.
                uris.take(3 - screenshots.size).forEach { uri ->
                    out += FeedbackRepository.uploadScreenshot(context, uri)
                }
                // The new screenshots are added only after every upload succeeds. If any upload throws,
                // none of this batch is kept, even ones that already finished.
                screenshots = screenshots + out
                toastMessage = "上传成功"
            } catch (e: Exception) {
                toastMessage = e.message ?: "截图上传失败"
            } finally {
                uploading = false
            }
        }
    }

    fun removeScreenshot(index: Int) {
        // Removes by position; an out-of-range index leaves the list unchanged.
        screenshots = screenshots.filterIndexed { i, _ -> i != index }
    }

    /**
     * Unlike submit, this applies no length checks, and an empty title is sent as a placeholder
     * title.
     */
    fun saveDraft() {
        if (savingDraft) return
        savingDraft = true
        scope.launch {
            try {
                if (editing) {
                    FeedbackRepository.updateFeedback(
                        feedbackId,
                        UpdateFeedbackRequest(
                            title = title.ifEmpty { "未命名草稿" },
                            type = type,
                            content = content,
                            screenshots = screenshots,
                            contact = contact
                        )
                    )
                } else {
                    val r = FeedbackRepository.saveDraft(
                        title.ifEmpty { "未命名草稿" }, type, content, screenshots, contact
                    )
                    // Only new drafts record the server id; in edit mode feedbackId is already
                    // known.
                    submittedId = r.feedbackId
                }
                // Reached only when the repository call did not throw, so a failed save keeps the
                // user on the form with their input.
                toastMessage = "草稿已保存"
                SnapwhenAppState.notifyFeedbackUpdated()
                AppNav.replace("FeedbackList")
            } catch (e: Exception) {
                toastMessage = e.message ?: "保存草稿失败，请稍后重试"
            } finally {
                savingDraft = false
            }
        }
    }

    fun submit() {
        if (submitting) return
        // Checks run in order and stop at the first failure, so only one message shows; for
        // example, 7 characters of content gives the message with count 7.
        if (title.length < 2) { toastMessage = "请填写标题（至少2个字）"; return }
        if (title.length > 50) { toastMessage = "标题不能超过50个字"; return }
        if (content.length < 10) { toastMessage = "描述至少输入10个字，当前${content.length}个字"; return }
        if (content.length > 500) { toastMessage = "描述不能超过500个字"; return }
        // Set only after validation passes, so a rejected form can be submitted again at once.
        submitting = true
        scope.launch {
            try {
                if (editing) {
                    FeedbackRepository.updateFeedback(
                        feedbackId,
                        UpdateFeedbackRequest(title, type, content, screenshots, contact, submit = true)
                    )
                } else {
                    val r = FeedbackRepository.submitFeedback(title, type, content, screenshots, contact)
                    submittedId = r.feedbackId
                }
                toastMessage = "提交成功，感谢您的反馈！"
                SnapwhenAppState.notifyFeedbackUpdated()
                AppNav.replace("FeedbackList")
            } catch (e: Exception) {
                toastMessage = e.message ?: "提交失败，请稍后重试"
            } finally {
                submitting = false
            }
        }
    }
}
