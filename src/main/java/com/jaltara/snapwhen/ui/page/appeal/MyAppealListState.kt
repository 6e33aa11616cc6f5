/*
 * Holds Compose-observable state for the user's paged appeal list and loads pages of ten from
 * ComplaintRepository in the given scope. A refresh replaces the list with page 1, while a
 * load-more appends the next page and drops records whose appealId is already shown. The loading
 * and loadingMore flags gate both load paths and canLoadMore. refreshGeneration lets a refresh
 * make an append that is still in flight stale.
 */
package com.jaltara.snapwhen.ui.page.appeal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.model.AppealItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 我的申诉列表 状态持有 — 列表、分页状态、加载逻辑
 */
class MyAppealListState(
    private val scope: CoroutineScope,
) {
    var appeals by mutableStateOf<List<AppealItem>>(emptyList())
    var currentPage by mutableIntStateOf(1)
    var totalPages by mutableIntStateOf(1)
    var loading by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)
    /**
     * Each refresh bumps this, so an append started before the refresh sees a mismatch and
     * discards its page.
     */
    private var refreshGeneration = 0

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
        val generation = refreshGeneration
        scope.launch {
            val nextPage = if (isRefresh) 1 else currentPage + 1
            try {
                val result = ComplaintRepository.listMyAppeals(nextPage, 10)
                if (isRefresh) {
                    appeals = result.records
                    currentPage = 1
                } else if (generation == refreshGeneration) {
                    val existingIds = appeals.map { it.appealId }.toHashSet()
                    val newItems = result.records.filter { it.appealId !in existingIds }
                    appeals = appeals + newItems
                    currentPage = nextPage
                }
                // A reported total of 0 becomes 1, so an empty list leaves canLoadMore false.
                totalPages = result.totalPages.coerceAtLeast(1)
            } catch (e: Exception) {
                // Only a refresh failure raises a toast. A failed append stays silent and keeps
                // currentPage, so the next attempt asks for the same page.
                if (isRefresh) toastMessage = e.message ?: "加载失败"
            } finally {
                if (isRefresh) loading = false else loadingMore = false
            }
        }
    }
}
