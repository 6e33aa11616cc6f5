/*
 * Holds the observable state of one feedback detail screen and runs its fetch and delete calls on
 * the caller's coroutine scope. The screen reads detail, loading, deleting and toastMessage, and
 * calls load to fill detail or delete to remove the record.
 */
package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.FeedbackRepository
import com.jaltara.snapwhen.data.model.FeedbackRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FeedbackDetailState(
    private val scope: CoroutineScope,
    private val feedbackId: String,
) {
    var detail by mutableStateOf<FeedbackRecord?>(null)
    var loading by mutableStateOf(true)
    var deleting by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)

    fun load() {
        // An empty id makes no request: loading is cleared and detail stays null.
        if (feedbackId.isEmpty()) {
            loading = false
            return
        }
        loading = true
        scope.launch {
            try {
                detail = FeedbackRepository.getFeedbackDetail(feedbackId)
            } catch (e: Exception) {
                toastMessage = e.message ?: "加载失败"
            } finally {
                // Runs whether the fetch succeeded or threw, so the spinner always stops.
                loading = false
            }
        }
    }

    fun delete(onSuccess: () -> Unit) {
        // Because deleting is set before the launch, a second tap during a running delete returns
        // here.
        if (deleting) return
        deleting = true
        scope.launch {
            try {
                FeedbackRepository.deleteFeedback(feedbackId)
                SnapwhenAppState.notifyFeedbackUpdated()
                toastMessage = "已删除"
                // Reached only if the delete and the notification both succeed. An exception from
                // either skips the callback and shows the error text instead.
                onSuccess()
            } catch (e: Exception) {
                toastMessage = e.message ?: "删除失败，请稍后重试"
            } finally {
                deleting = false
            }
        }
    }
}
