/*
 * Holds Compose state for a paged list of the user's own spot shares and runs its network calls on
 * the supplied scope. load fetches page 1 on refresh or the next page otherwise, and a generation
 * counter drops responses from refreshes that a newer refresh has replaced. Like toggles are
 * applied optimistically and rolled back if the request fails. Like and delete changes are
 * published through SnapwhenAppState, and applyPendingUpdate reads and clears the pending values
 * stored there.
 */
package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.SpotCommunityRepository
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.MySpotQuery
import com.jaltara.snapwhen.data.model.MySpotShareItem
import com.jaltara.snapwhen.data.model.SpotLikeUpdateData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MySpotListState(private val scope: CoroutineScope) {
    var spots by mutableStateOf<List<MySpotShareItem>>(emptyList())
    var currentPage by mutableStateOf(1)
    var totalPages by mutableStateOf(1)
    var loading by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var activeFilter by mutableStateOf("")
    var toastMessage by mutableStateOf<String?>(null)
    var pendingDelete by mutableStateOf<MySpotShareItem?>(null)
    /**
     * Bumped only by refreshes, so a refresh also invalidates any page append still in flight.
     */
    private var generation = 0

    /**
     * False once the last page is loaded, or while either kind of load is running.
     */
    fun canLoadMore(): Boolean = currentPage < totalPages && !loadingMore && !loading

    fun load(isRefresh: Boolean) {
        when {
            isRefresh -> {
                if (loading) return
                loading = true
            }
            else -> {
                if (loadingMore || currentPage >= totalPages) return
                loadingMore = true
            }
        }
        // A load-more reuses the current generation, so its result is dropped if a refresh starts
        // before it returns.
        val requestGeneration = if (isRefresh) ++generation else generation
        scope.launch {
            try {
                // Read when the coroutine runs, not when load is called.
                val targetPage = if (isRefresh) 1 else currentPage + 1
                // An empty filter means "all statuses"
                val query = MySpotQuery(
                    activeFilter.ifEmpty { null },
                    targetPage,
                    10
                )
                val result = SpotCommunityRepository.mySpotShares(query)
                // Stale response: for example, a filter change bumps generation from 3 to 4, so
                // the old request's 3 no longer matches and its records are ignored.
                if (requestGeneration != generation) return@launch
                if (isRefresh) {
                    spots = result.records
                    currentPage = 1
                } else {
                    // De-duplicates by id in case items shift between pages: with existing ids
                    // {1,2} and a page of 2,3, only 3 is appended.
                    val existingIds = spots.map { it.id }.toHashSet()
                    spots = spots + result.records.filter { it.id !in existingIds }
                    currentPage = targetPage
                }
                // A server total of 0 becomes 1, which keeps currentPage < totalPages false so no
                // further pages are requested.
                totalPages = result.totalPages.coerceAtLeast(1)
            } catch (e: Exception) {
                // A failed load-more shows no toast and leaves the list unchanged.
                if (isRefresh) toastMessage = e.message ?: "加载失败"
            } finally {
                if (isRefresh) {
                    // Only the latest refresh clears the flag, so an older finally cannot end the
                    // newer refresh's spinner.
                    if (requestGeneration == generation) loading = false
                } else {
                    loadingMore = false
                }
            }
        }
    }

    fun changeFilter(value: String) {
        if (activeFilter == value) return
        activeFilter = value
        // Clears the flag so the guard in load does not block the new refresh while an older one
        // is still running.
        loading = false
        load(true)
    }

    fun toggleLike(spot: MySpotShareItem) {
        if (TokenManager.isGuestMode()) {
            toastMessage = "登录后可点赞"
            return
        }
        val nextLiked = !spot.liked
        // Example: liked with 5 likes becomes unliked with 4.
        val nextCount = if (spot.liked) spot.likeCount - 1 else spot.likeCount + 1
        val optimistic = spot.copy(liked = nextLiked, likeCount = nextCount)
        replaceItem(optimistic)
        SnapwhenAppState.notifySpotLikeUpdated(
            SpotLikeUpdateData(spotId = spot.id, liked = nextLiked, likeCount = nextCount)
        )
        scope.launch {
            try {
                // Chooses the call from the original state, which is also the snapshot restored on
                // failure.
                if (spot.liked) SpotCommunityRepository.unlikeSpot(spot.id)
                else SpotCommunityRepository.likeSpot(spot.id)
            } catch (_: Exception) {
                // Roll back the optimistic update
                replaceItem(spot)
                SnapwhenAppState.notifySpotLikeUpdated(
                    SpotLikeUpdateData(spotId = spot.id, liked = spot.liked, likeCount = spot.likeCount)
                )
                toastMessage = "操作失败，请重试"
            }
        }
    }

    fun delete(spot: MySpotShareItem) {
        scope.launch {
            try {
                SpotCommunityRepository.deleteSpotShare(spot.id)
                SnapwhenAppState.notifySpotDeleted(spot.id)
                toastMessage = "已删除"
                // The item is removed locally only after the server delete succeeds.
                spots = spots.filter { it.id != spot.id }
            } catch (e: Exception) {
                toastMessage = e.message ?: "删除失败"
            }
        }
    }

    fun applyPendingUpdate() {
        val deletedId = SnapwhenAppState.spotDeletedId
        // An id of 0 means nothing is pending; resetting it to 0 makes each deletion apply once.
        if (deletedId > 0) {
            spots = spots.filter { it.id != deletedId }
            SnapwhenAppState.spotDeletedId = 0L
        }
        SnapwhenAppState.spotLikeUpdateData?.let { payload ->
            spots.find { it.id == payload.spotId }?.let { spot ->
                replaceItem(spot.copy(liked = payload.liked, likeCount = payload.likeCount))
            }
            // Cleared even when the spot is not in this list.
            SnapwhenAppState.spotLikeUpdateData = null
        }
    }

    private fun replaceItem(next: MySpotShareItem) {
        val idx = spots.indexOfFirst { it.id == next.id }
        if (idx < 0) return
        // Assigns a new list so Compose sees the change; an id not in the list is ignored.
        spots = spots.toMutableList().also { it[idx] = next }
    }
}
