/*
 * Holds app-wide UI state as Compose snapshot values in a single process-wide object that screens
 * read and write directly. Settings fields are mirrored from SettingsStore flows once init has
 * run, and some writes go back to the store. The many trigger fields carry no data themselves; a
 * notify call stamps them with the current time so observers keyed on them react. The spot
 * notifications set their payload field first and then bump the shared spotUpdatedTrigger.
 */
package com.jaltara.snapwhen.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.model.SpotLikeUpdateData
import com.jaltara.snapwhen.platform.location.PickedLocation
import com.jaltara.snapwhen.ui.theme.applyColorMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

object SnapwhenAppState {

    /**
     * SupervisorJob keeps one failed settings collector from cancelling the others, and
     * Main.immediate makes the Compose state writes happen on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Set only by init, so later init calls do not start a second set of collectors.
     */
    @Volatile private var collectJob: Job? = null

    var currentTab by mutableIntStateOf(0)
    var addressCity by mutableStateOf("")
    var currentLat by mutableStateOf(0.0)
    var currentLon by mutableStateOf(0.0)
    var darkModeEnabled by mutableStateOf(false)
    var sunsetNotifyEnabled by mutableStateOf(true)
    var sunsetNotifyThreshold by mutableIntStateOf(70)
    var shareQrEnabled by mutableStateOf(true)
    var defaultNavAppId by mutableStateOf("")
    /**
     * Each trigger holds a millisecond timestamp, so every notify normally changes the value; two
     * calls within the same millisecond write an equal value and observers see no change.
     */
    var homeRefreshTrigger by mutableLongStateOf(0L)
    var predictionUpdatedTrigger by mutableLongStateOf(0L)
    var archiveUpdatedTrigger by mutableLongStateOf(0L)
    var noticeUpdatedTrigger by mutableLongStateOf(0L)
    var feedbackUpdatedTrigger by mutableLongStateOf(0L)
    var complaintUpdatedTrigger by mutableLongStateOf(0L)
    var appealUpdatedTrigger by mutableLongStateOf(0L)

    fun notifyNoticeUpdated() { noticeUpdatedTrigger = System.currentTimeMillis() }
    fun notifyFeedbackUpdated() { feedbackUpdatedTrigger = System.currentTimeMillis() }
    fun notifyComplaintUpdated() { complaintUpdatedTrigger = System.currentTimeMillis() }
    fun notifyAppealUpdated() { appealUpdatedTrigger = System.currentTimeMillis() }

    var pendingAction by mutableStateOf<String?>(null)

    // 打卡点详情页回调通知
    var spotUpdatedTrigger by mutableLongStateOf(0L)
    var spotLikeUpdateData by mutableStateOf<SpotLikeUpdateData?>(null)
    var spotDeletedId by mutableLongStateOf(0L)
    var spotLocalBlockId by mutableLongStateOf(0L)

    /**
     * The in-memory value changes at once, while the write to storage runs later; the addressCity
     * collector started by init then echoes the stored value back into this field.
     */
    fun updateAddressCity(city: String) {
        addressCity = city
        scope.launch { SettingsStore.setAddressCity(city) }
    }

    /**
     * The payload is assigned before the trigger so that an observer reacting to the new timestamp
     * already sees the matching data.
     */
    fun notifySpotLikeUpdated(data: SpotLikeUpdateData) {
        spotLikeUpdateData = data
        spotUpdatedTrigger = System.currentTimeMillis()
    }

    fun notifySpotDeleted(spotId: Long) {
        spotDeletedId = spotId
        spotUpdatedTrigger = System.currentTimeMillis()
    }

    fun notifySpotBlocked(spotId: Long) {
        spotLocalBlockId = spotId
        spotUpdatedTrigger = System.currentTimeMillis()
    }

    /**
     * Kept only in memory, so the list starts empty in each new process; the check in
     * blockSpotLocally keeps IDs unique.
     */
    private val localBlockedSpotIds = mutableStateListOf<Long>()
    fun getLocalBlockedSpotIds(): List<Long> = localBlockedSpotIds
    /**
     * The notification fires even when the ID was already blocked.
     */
    fun blockSpotLocally(spotId: Long) {
        if (spotId !in localBlockedSpotIds) {
            localBlockedSpotIds.add(spotId)
        }
        notifySpotBlocked(spotId)
    }

    var pickedLocation by mutableStateOf<PickedLocation?>(null)

    // 待处理的深链接
    var pendingDeepLink by mutableStateOf<String?>(null)

    /**
     * SettingsStore.init runs on every call, but the collectors start only once; each flow gets
     * its own child coroutine so all six are collected concurrently, and the dark-mode value is
     * also applied to the theme.
     */
    fun init(context: Context) {
        SettingsStore.init(context)
        if (collectJob != null) return
        collectJob = scope.launch {
            launch { SettingsStore.darkModeEnabled.collectLatest { darkModeEnabled = it; applyColorMode(it) } }
            launch { SettingsStore.shareQrEnabled.collectLatest { shareQrEnabled = it } }
            launch { SettingsStore.sunsetNotifyEnabled.collectLatest { sunsetNotifyEnabled = it } }
            launch { SettingsStore.sunsetNotifyThreshold.collectLatest { sunsetNotifyThreshold = it } }
            launch { SettingsStore.defaultNavAppId.collectLatest { defaultNavAppId = it } }
            launch { SettingsStore.addressCity.collectLatest { addressCity = it } }
        }
    }

    fun triggerHomeRefresh() { homeRefreshTrigger = System.currentTimeMillis() }
    fun notifyPredictionUpdated() { predictionUpdatedTrigger = System.currentTimeMillis() }
    fun notifyArchiveUpdated() { archiveUpdatedTrigger = System.currentTimeMillis() }
}
