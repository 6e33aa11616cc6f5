package com.jaltara.snapwhen.ui.page.home

import android.content.Context
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.local.getSettingsDataStore
import com.jaltara.snapwhen.domain.util.buildSunriseShareSceneTag
import com.jaltara.snapwhen.domain.util.getShareDateTimeText
import com.jaltara.snapwhen.domain.util.isLowScoreMode
import com.jaltara.snapwhen.domain.util.isSunriseLowScoreMode
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.ShareDataBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeState(
    private val scope: CoroutineScope,
) {

    // ═══ 分享 ═══

    private var shareController: ShareCaptureController? = null

    private suspend fun buildShareCardData(): Any? {
        // The QR setting is read on every share, so a changed toggle takes effect on the next
        // share.
        val showQrCode = SettingsStore.isShareQrEnabled()
        // Any mode other than "sunrise" is shared as a sunset card.
        return if (predictMode == "sunrise") {
            val result = sunriseEvaluateResult ?: return null
            if (isSunriseLowScore) {
                ShareDataBuilder.buildSunriseLowScoreData(result, shareLocationName(), getShareDateTimeText(selectedDateObj), showQrCode)
            } else {
                ShareDataBuilder.buildSunrisePredictionData(result, shareLocationName(), getShareDateTimeText(selectedDateObj), buildSunriseShareSceneTag(result), locationRecommendations, showQrCode)
            }
        } else {
            val result = evaluateResult ?: return null
            ShareDataBuilder.buildSunsetShootingData(result, shareLocationName(), getShareDateTimeText(selectedDateObj), null, showQrCode)
        }
    }

    private fun shareTitle(): String = if (predictMode == "sunrise") "Snapwhen 日出预测分享" else "Snapwhen 日落预测分享"

    fun handleShareImage() {
        // Without a controller, sharing does nothing.
        val controller = shareController ?: return
        if (!hasShareableResult()) return
        scope.launch {
            // The result is read again after the settings lookup suspends, so it can be gone by
            // then; the share is then dropped without notice.
            val data = buildShareCardData() ?: return@launch
            controller.runShare(data, shareTitle(), ShareAction.SHARE)
        }
    }

    fun handleSaveToAlbum() {
        val controller = shareController ?: return
        if (!hasShareableResult()) return
        scope.launch {
            val data = buildShareCardData() ?: return@launch
            controller.runShare(data, shareTitle(), ShareAction.SAVE)
        }
    }

    // ═══ 低分判断 ═══

    val isSunsetLowScore: Boolean get() = isLowScoreMode(evaluateResult)
    /**
     * Worked out again from the current result on every read, so it follows the latest evaluation.
     */
    val isSunriseLowScore: Boolean get() = isSunriseLowScoreMode(sunriseEvaluateResult)

    // ═══ 数据类 ═══

    private data class ReverseGeoResult(
        val parts: List<String>,
        val city: String,
        val district: String,
        val place: String,
        val fullAddress: String = "", // 完整地址（格式化地址）
    )

    /** DataStore 读取 */
    private suspend fun readPref(context: Context, key: String): String {
        // first() takes a single snapshot and stops collecting.
        val prefs = context.getSettingsDataStore().data.first()
        // A key that was never written reads as an empty string, not null.
        return prefs[PreferencesKeys.stringKey(key)] ?: ""
    }

    /** DataStore 写入 */
    private suspend fun writePref(context: Context, key: String, value: String) {
        context.getSettingsDataStore().edit { it[PreferencesKeys.stringKey(key)] = value }
    }

    companion object
}
