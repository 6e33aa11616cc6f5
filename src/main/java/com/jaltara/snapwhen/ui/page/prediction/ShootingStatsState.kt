/*
 * Holds Compose-observable state for the shooting statistics screen and fetches its data from
 * UserRepository for the selected period and track. switchPeriod and switchTrack change a filter
 * and launch load on the given scope, and load publishes only results that still match the
 * filters. handleShare builds a share card from the loaded detail and passes it to the share
 * controller.
 */
package com.jaltara.snapwhen.ui.page.prediction

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.model.ShootingStatsDetail
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.StatsShareInput
import com.jaltara.snapwhen.ui.theme.ShareCardConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ===== 拍摄统计（周期 + 赛道 切换）======================================

/**
 * 拍摄统计页面状态：周期、赛道筛选、分享控制器与数据拉取。
 */
internal class ShootingStatsState(
    private val scope: CoroutineScope,
    private val context: Context
) {
    /**
     * Stays null until a load succeeds, and handleShare does nothing while it is null.
     */
    var detail by mutableStateOf<ShootingStatsDetail?>(null)
    var isLoading by mutableStateOf(false)
    var period by mutableStateOf("month")
    var track by mutableStateOf("all")
    /**
     * This is not Compose state, and it must be set before handleShare, which otherwise returns
     * without sharing.
     */
    var shareController: ShareCaptureController? = null
    var showShareModeSheet by mutableStateOf(false)
    var showShareSheet by mutableStateOf(false)
    /** 用户在模式选择 sheet 选的模式。*/
    var shareMode by mutableStateOf("poster")

    suspend fun load() {
        // A load requested while one runs is not started separately; the running load fetches
        // again until its result matches the current period and track.
        if (isLoading) return
        isLoading = true
        try {
            do {
                val p = period
                val t = track
                val result = UserRepository.getStatsDetail(p, t)
                val current = p == period && t == track
                // A result fetched for filters that changed meanwhile is dropped, so the screen
                // never shows data for an older selection.
                if (current) detail = result
            } while (!current)
        } catch (e: Exception) {
            // Any failure ends the loop and leaves the previous detail in place.
            Toast.makeText(context, e.message ?: "统计加载失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success and on failure, so a later switch can start a new load.
            isLoading = false
        }
    }

    fun switchPeriod(next: String) {
        // Picking the same period again does not trigger a fetch.
        if (period == next) return
        period = next
        scope.launch { load() }
    }

    fun switchTrack(next: String) {
        if (track == next) return
        track = next
        scope.launch { load() }
    }

    /** 分享处理：记录所选模式，并按当前统计数据生成分享卡。*/
    fun handleShare(mode: String, action: ShareAction) {
        val c = shareController ?: return
        val d = detail ?: return
        shareMode = mode
        scope.launch {
            // The QR setting is read on each share, so a changed setting applies to the next card.
            val qrEnabled = SettingsStore.isShareQrEnabled()
            val input = StatsShareInput(
                d,
                track,
                ShareCardConfig.brandBlock("stats", qrEnabled)
            )
            c.runShare(input, "Snapwhen 光影统计分享", action)
        }
    }
}
