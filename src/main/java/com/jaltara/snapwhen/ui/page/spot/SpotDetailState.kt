/*
 * Holds the Compose-observable state for one spot's detail screen and runs its network actions on
 * the supplied coroutine scope. loadDetail fills detail, liked and likeCount from the repository.
 * The like, delete, block and navigation actions return early while detail is null. Likes update
 * optimistically, are broadcast through SnapwhenAppState and are rolled back on failure.
 * Navigation needs appContextHolder to be set before launchNav can open an app; otherwise the
 * picker is shown. Results reach the UI through toastMessage.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.api.NavAppRepository
import com.jaltara.snapwhen.data.api.SpotCommunityRepository
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.SpotLikeUpdateData
import com.jaltara.snapwhen.data.model.SpotShareDetail
import com.jaltara.snapwhen.platform.nav.NavAppConfig
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SpotDetailState(
    val spotId: Long,
    private val scope: CoroutineScope,
) {
    var appContextHolder: Context? = null
    var detail by mutableStateOf<SpotShareDetail?>(null)
    var loading by mutableStateOf(true)
    var toastMessage by mutableStateOf<String?>(null)
    var hasLoadedOnce by mutableStateOf(false)
    var liked by mutableStateOf(false)
    var likeCount by mutableStateOf(0)
    var liking by mutableStateOf(false)
    var showNavPicker by mutableStateOf(false)
    var showMoreMenu by mutableStateOf(false)
    var hasOpenComplaint by mutableStateOf(false)
    var showDeleteConfirm by mutableStateOf(false)
    var showBlockConfirm by mutableStateOf(false)
    var showComplaintConfirm by mutableStateOf(false)

    /**
     * Silent mode refreshes without touching the spinner and drops errors without a toast; only a
     * successful load sets hasLoadedOnce.
     */
    fun loadDetail(silent: Boolean = false) {
        scope.launch {
            if (!silent) loading = true
            try {
                val data = SpotCommunityRepository.getSpotDetail(spotId)
                detail = data
                liked = data.liked
                likeCount = data.likeCount
                hasLoadedOnce = true
            } catch (e: Exception) {
                if (!silent) toastMessage = e.message ?: "加载失败，请稍后重试"
            } finally {
                if (!silent) loading = false
            }
        }
    }

    fun checkComplaintStatus() {
        scope.launch {
            // Not-logged-in users skip the check, and a failed check keeps the previous
            // hasOpenComplaint value.
            if (!TokenManager.isLoggedIn()) return@launch
            try {
                hasOpenComplaint = ComplaintRepository.checkComplaintOpen("SPOT_SHARE", spotId.toString())
            } catch (_: Exception) {
            }
        }
    }

    fun toggleLike() {
        val spot = detail ?: return
        // liking is set synchronously before the launch, so a second tap arriving before the
        // request finishes returns here.
        if (liking) return
        if (TokenManager.isGuestMode()) {
            toastMessage = "登录后可点赞"
            return
        }
        liking = true
        val wasLiked = liked
        val originalCount = likeCount

        // Optimistic update; rolled back if the request fails
        liked = !wasLiked
        // For example, liked with 5 likes becomes not liked with 4; a failure restores 5.
        likeCount = if (wasLiked) (originalCount - 1) else (originalCount + 1)

        scope.launch {
            try {
                if (wasLiked) {
                    SpotCommunityRepository.unlikeSpot(spot.id)
                } else {
                    SpotCommunityRepository.likeSpot(spot.id)
                }
                // Broadcasts the current state, which after a successful call holds the optimistic
                // values.
                SnapwhenAppState.notifySpotLikeUpdated(
                    SpotLikeUpdateData(
                        spotId = spot.id,
                        liked = liked,
                        likeCount = likeCount,
                    )
                )
            } catch (e: Exception) {
                liked = wasLiked
                likeCount = originalCount
                toastMessage = "操作失败，请重试"
            } finally {
                liking = false
            }
        }
    }

    fun delete() {
        val spot = detail ?: return
        scope.launch {
            try {
                SpotCommunityRepository.deleteSpotShare(spot.id)
                SnapwhenAppState.notifySpotDeleted(spot.id)
                toastMessage = "已删除"
                // The screen is popped only after the delete and notification succeed; on failure
                // it stays open with an error toast.
                AppNav.pop()
            } catch (e: Exception) {
                toastMessage = e.message ?: "删除失败，请重试"
            }
        }
    }

    fun localBlock() {
        val spot = detail ?: return
        // Hides the spot locally without any network call and leaves the screen at once.
        SnapwhenAppState.blockSpotLocally(spot.id)
        toastMessage = "已隐藏该内容"
        AppNav.pop()
    }

    fun navigateToSpot() {
        val spot = detail ?: return
        scope.launch {
            val default = SnapwhenAppState.defaultNavAppId
            // An empty default means no saved preference. If the saved app is not among the
            // candidates, the context is missing, or the launch returns false, the picker is shown
            // instead.
            if (default.isNotEmpty()) {
                val ok = launchNav(default, spot.latitude, spot.longitude, spot.title)
                if (ok) return@launch
            }
            showNavPicker = true
        }
    }

    private fun launchNav(appId: String, lat: Double, lng: Double, name: String): Boolean {
        // Returns false when no context has been attached, which sends callers to the picker or
        // the error toast.
        val context = appContextHolder ?: return false
        val navApp = NavAppConfig.CANDIDATES.find { it.appId == appId } ?: return false
        return NavAppRepository.launchNavigation(context, navApp, lat, lng, name)
    }

    fun handleNavAppSelected(appId: String, alwaysUse: Boolean) {
        // The picker is closed even when detail is null and nothing is launched.
        showNavPicker = false
        val spot = detail ?: return
        scope.launch {
            if (alwaysUse) {
                // A failure to save the default is ignored, and the launch still goes ahead.
                runCatching { NavAppRepository.setDefaultApp(appId) }
            }
            val ok = launchNav(appId, spot.latitude, spot.longitude, spot.title)
            if (!ok) toastMessage = "拉起导航应用失败，请稍后重试"
        }
    }
}
