/*
 * Saves a sunset result as an image card. It reads the QR-code share setting, then builds the card
 * from the result plus the controller's locationName and dateText. The card goes to the share
 * controller with a fixed title and the SAVE action.
 */
package com.jaltara.snapwhen.ui.page.prediction

import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.ShareDataBuilder

internal suspend fun LowScoreDetailController.saveToAlbum(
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
    shareController.runShare(card, "Snapwhen 日落预测分享", ShareAction.SAVE)
}
