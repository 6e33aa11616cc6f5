/*
 * Holds the Compose-observable state of a paged notice list, including its filter, unread count,
 * multi-select edit mode, dialog flags and toast text. load either replaces the list with page 1
 * or appends the next page, and a refresh generation counter discards responses that a newer
 * refresh has overtaken. markAllRead and batchDelete share the processing flag so only one runs at
 * a time. On success each notifies SnapwhenAppState, closes its dialog, then reloads the list from
 * page 1 and refreshes the stats.
 */
package com.jaltara.snapwhen.ui.page.message

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.NoticeRepository
import com.jaltara.snapwhen.data.model.NoticeListItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MessageCenterState(private val scope: CoroutineScope) {
    var notices by mutableStateOf<List<NoticeListItem>>(emptyList())
    var filter by mutableStateOf("all")
    var currentPage by mutableIntStateOf(1)
    var totalPages by mutableIntStateOf(1)
    var unreadCount by mutableIntStateOf(0)

    var loading by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    private var refreshGeneration = 0
    private var statsLoaded = false

    var editMode by mutableStateOf(false)
    var selectedIds by mutableStateOf<Set<String>>(emptySet())
    var showMarkAllReadDialog by mutableStateOf(false)
    var showBatchDeleteDialog by mutableStateOf(false)
    var processing by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)

    /**
     * For example, with currentPage 2 and totalPages 3 this is true only while neither kind of
     * load is running.
     */
    fun canLoadMore(): Boolean = currentPage < totalPages && !loadingMore && !loading

    /**
     * A load-more also captures the generation, so an append that finishes after a refresh has
     * started is dropped instead of being mixed into the new list.
     */
    fun load(isRefresh: Boolean) {
        if (isRefresh) {
            loading = true
            refreshGeneration++
        } else {
            if (loadingMore || currentPage >= totalPages) return
            loadingMore = true
        }
        val generation = refreshGeneration
        scope.launch {
            // The target page is read from currentPage when the coroutine runs, and currentPage
            // only advances once the response has been applied.
            val targetPage = if (isRefresh) 1 else currentPage + 1
            try {
                // Each request asks for 10 items, and only unread notices when the filter is
                // "unread".
                val response = NoticeRepository.getList(targetPage, 10, filter == "unread")
                // A newer refresh started since this request, so its result is dropped.
                if (generation != refreshGeneration) return@launch
                if (isRefresh) {
                    notices = response.records
                    currentPage = 1
                } else {
                    // Skip records already present on earlier pages
                    val existingIds = notices.map { it.noticeId }.toHashSet()
                    val appended = response.records.filter { it.noticeId !in existingIds }
                    notices += appended
                    currentPage = targetPage
                }
                // An empty result reporting 0 pages becomes 1, so currentPage 1 >= totalPages and
                // no further pages are requested.
                totalPages = response.totalPages.coerceAtLeast(1)
            } catch (e: Exception) {
                // A failed load-more is silent and leaves currentPage unchanged, so the next
                // attempt requests the same page again.
                if (isRefresh) toastMessage = e.message ?: "加载失败"
            } finally {
                // Only the flag of the kind of load that finished is cleared.
                if (!isRefresh) loadingMore = false else if (generation == refreshGeneration) loading = false
            }
        }
    }

    fun loadStats() {
        scope.launch {
            try {
                val stats = NoticeRepository.getStats()
                unreadCount = stats.unreadCount
                statsLoaded = true
            } catch (_: Exception) {
                // Resetting this on failure stops requestMarkAllRead from trusting an unread count
                // that was not confirmed.
                statsLoaded = false
            }
        }
    }

    fun changeFilter(value: String) {
        if (filter == value) return
        // Edit mode is left first because the selection refers to a list that the refresh will
        // replace.
        if (editMode) exitEditMode()
        filter = value
        load(true)
    }

    fun enterEditMode(preselectId: String? = null) {
        editMode = true
        selectedIds = if (preselectId != null) setOf(preselectId) else emptySet()
    }

    fun exitEditMode() {
        editMode = false
        selectedIds = emptySet()
    }

    fun toggleSelect(noticeId: String) {
        selectedIds = if (noticeId in selectedIds) selectedIds - noticeId else selectedIds + noticeId
    }

    val isCurrentPageAllSelected: Boolean
        get() = notices.isNotEmpty() && notices.all { it.noticeId in selectedIds }

    fun toggleSelectAll() {
        if (notices.isEmpty()) return
        val pageIds = notices.map { it.noticeId }
        selectedIds = if (isCurrentPageAllSelected) {
            // Only the loaded ids are removed, so any selected ids that are not in the list stay
            // selected.
            selectedIds - pageIds.toSet()
        } else {
            selectedIds + pageIds
        }
    }

    fun requestMarkAllRead() {
        // The shortcut applies only when the stats confirmed zero; if the count is unknown the
        // dialog still opens.
        if (statsLoaded && unreadCount == 0) {
            toastMessage = "没有未读消息"
            return
        }
        showMarkAllReadDialog = true
    }

    fun markAllRead() {
        // This guard prevents a second submission while a request is in flight; on failure the
        // dialog stays open so the action can be retried.
        if (processing) return
        processing = true
        scope.launch {
            try {
                val count = NoticeRepository.markAllRead()
                toastMessage = "已读${count}条"
                SnapwhenAppState.notifyNoticeUpdated()
                showMarkAllReadDialog = false
                load(true)
                loadStats()
            } catch (e: Exception) {
                toastMessage = e.message ?: "操作失败"
            } finally {
                processing = false
            }
        }
    }

    fun requestBatchDelete() {
        if (selectedIds.isEmpty()) {
            toastMessage = "请选择要删除的消息"
            return
        }
        showBatchDeleteDialog = true
    }

    fun batchDelete() {
        if (processing || selectedIds.isEmpty()) return
        processing = true
        // The selection is copied before launching, so toggles made while the request runs do not
        // change what gets deleted.
        val targets = selectedIds.toList()
        scope.launch {
            try {
                val count = NoticeRepository.batchDelete(targets)
                toastMessage = "已删除${count}条"
                SnapwhenAppState.notifyNoticeUpdated()
                exitEditMode()
                showBatchDeleteDialog = false
                load(true)
                loadStats()
            } catch (e: Exception) {
                toastMessage = e.message ?: "删除失败"
            } finally {
                processing = false
            }
        }
    }

}
