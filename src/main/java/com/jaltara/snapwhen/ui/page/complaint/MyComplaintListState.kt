/*
 * Pages through the user's complaints, ten per request, into Compose-observable state. load(true)
 * refetches page 1 and replaces the list, while load(false) fetches currentPage + 1 and appends
 * only ids not already shown.
 */
package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.model.ComplaintItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MyComplaintListState(
    private val scope: CoroutineScope
) {
    var complaints by mutableStateOf<List<ComplaintItem>>(emptyList())
    var currentPage by mutableIntStateOf(1)
    var totalPages by mutableIntStateOf(1)
    var loading by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)

    private var refreshGeneration = 0

    /**
     * Unlike load(false), this also returns false while a refresh is running.
     */
    fun canLoadMore(): Boolean = currentPage < totalPages && !loadingMore && !loading

    fun load(isRefresh: Boolean) {
        if (isRefresh) {
            if (loading) return
            loading = true
            refreshGeneration++
        } else {
            if (loadingMore || currentPage >= totalPages) return
            loadingMore = true
        }
        // Captured before launching, so an append can tell whether a refresh started while it was
        // in flight. For example, an append taken at 2 sees the refresh move the counter to 3 and
        // discards its records.
        val generation = refreshGeneration
        scope.launch {
            val page = if (isRefresh) 1 else currentPage + 1
            try {
                val data = ComplaintRepository.listMyComplaints(page, 10)
                if (isRefresh) {
                    complaints = data.records
                    currentPage = 1
                } else if (generation == refreshGeneration) {
                    // Skip records already present from earlier pages
                    val existing = complaints.map { it.complaintId }.toHashSet()
                    complaints = complaints + data.records.filter { it.complaintId !in existing }
                    currentPage = page
                }
                // coerceAtLeast(1) turns a reported 0 into 1, so canLoadMore stays false on an
                // empty result.
                totalPages = (data.totalPages).coerceAtLeast(1)
            } catch (e: Exception) {
                // A failed append stays silent; only a refresh failure sets a toast.
                if (isRefresh) toastMessage = e.message ?: "加载失败"
            } finally {
                if (isRefresh) loading = false else loadingMore = false
            }
        }
    }
}
