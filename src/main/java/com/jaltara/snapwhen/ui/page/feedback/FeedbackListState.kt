/*
 * Holds the Compose-observed state of a paged feedback list and runs its loads and deletes in the
 * given coroutine scope. load(true) restarts from page 1 and bumps a generation counter, while
 * load(false) fetches the next page of 10 and appends only unseen records. changeStatus refreshes
 * when the filter changes. deletePending deletes the item in pendingDelete through the repository,
 * then drops it locally and notifies app state. Messages for the UI are set in toastMessage.
 */
package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.FeedbackRepository
import com.jaltara.snapwhen.data.model.FeedbackListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FeedbackListState(
    private val scope: CoroutineScope
) {
    var feedbacks by mutableStateOf(emptyList<FeedbackListItem>())
    var keyword by mutableStateOf("")
    var activeStatus by mutableStateOf("")
    var currentPage by mutableIntStateOf(1)
    var totalPages by mutableIntStateOf(1)
    var loading by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)
    var pendingDelete by mutableStateOf<FeedbackListItem?>(null)
    var deleting by mutableStateOf(false)
    /**
     * Bumped on each refresh; a launched load compares its captured value against it to drop
     * results from superseded refreshes.
     */
    private var refreshGeneration = 0

    fun canLoadMore(): Boolean = currentPage < totalPages && !loadingMore && !loading

    fun load(isRefresh: Boolean) {
        if (isRefresh) {
            loading = true
            refreshGeneration++
        } else {
            // Load-more is refused while any load runs or once the last page is reached.
            if (loading || loadingMore || currentPage >= totalPages) return
            loadingMore = true
        }

        val generation = refreshGeneration
        scope.launch {
            try {
                val nextPage = if (isRefresh) 1 else currentPage + 1
                val status = if (activeStatus.isNotEmpty()) activeStatus else null
                val kw = if (keyword.isNotEmpty()) keyword else null
                val result = FeedbackRepository.getFeedbackList(
                    page = nextPage,
                    size = 10,
                    keyword = kw,
                    status = status
                )
                // For example, if this load captured 3 but a newer refresh made the counter 4,
                // this result is stale and leaves the state untouched.
                if (generation != refreshGeneration) return@launch

                if (isRefresh) {
                    feedbacks = result.records
                    currentPage = 1
                } else {
                    // Skip records already shown so appended pages carry no duplicates
                    val existingIds = feedbacks.map { it.feedbackId }.toHashSet()
                    val newItems = result.records.filter { it.feedbackId !in existingIds }
                    feedbacks = feedbacks + newItems
                    currentPage = nextPage
                }

                // A reported 0 pages becomes 1, so canLoadMore stays false after page 1.
                totalPages = result.totalPages.coerceAtLeast(1)
            } catch (e: Exception) {
                // Load-more failures stay silent, and currentPage is unchanged, so a retry asks
                // for the same page.
                if (isRefresh) {
                    toastMessage = e.message ?: "加载失败"
                }
            } finally {
                // Only the newest refresh clears loading, so an older one finishing late cannot
                // hide a newer refresh's spinner.
                if (!isRefresh) loadingMore = false else if (generation == refreshGeneration) loading = false
            }
        }
    }

    fun changeStatus(status: String) {
        if (activeStatus == status) return
        activeStatus = status
        load(isRefresh = true)
    }

    fun deletePending() {
        val target = pendingDelete ?: return
        // Ignores a second delete while one is still in flight.
        if (deleting) return
        deleting = true
        scope.launch {
            try {
                FeedbackRepository.deleteFeedback(target.feedbackId)
                SnapwhenAppState.notifyFeedbackUpdated()
                toastMessage = "已删除"
                // The local list is filtered only after the server delete succeeds; on failure,
                // pendingDelete is kept.
                feedbacks = feedbacks.filter { it.feedbackId != target.feedbackId }
                pendingDelete = null
            } catch (e: Exception) {
                toastMessage = e.message ?: "删除失败，请稍后重试"
            } finally {
                deleting = false
            }
        }
    }

}
