/*
 * Shares a sunset result as an image card built exactly as in saveToAlbum: the QR setting, the
 * result, locationName and dateText. The card is passed to the share controller with the same
 * fixed title but the SHARE action.
 */
package com.jaltara.snapwhen.ui.page.prediction

import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.ShareDataBuilder

internal suspend fun LowScoreDetailController.shareImage(
    result: SunsetEvaluateResult,
    shareController: ShareCaptureController,
) {
    val qrEnabled = SettingsStore.isShareQrEnabled()
    val card = ShareDataBuilder.buildSunsetShootingData(
        result,
        locationName,
        dateText,
        null,
        qrEnabled,
    )
    shareController.runShare(card, "Snapwhen 日落预测分享", ShareAction.SHARE)
}
