/*
 * Renders whichever share card the capture controller currently holds, choosing the composable by
 * the runtime type of its card data. Each card receives the shareCardRecord modifier bound to the
 * same controller, which links the drawn card back to that controller.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jaltara.snapwhen.ui.component.share.PredictionShareCard
import com.jaltara.snapwhen.ui.component.share.PredictionShareData
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.SunriseLowScoreShareCard
import com.jaltara.snapwhen.ui.component.share.SunriseLowScoreShareData
import com.jaltara.snapwhen.ui.component.share.SunrisePredictionShareCard
import com.jaltara.snapwhen.ui.component.share.SunrisePredictionShareData
import com.jaltara.snapwhen.ui.component.share.shareCardRecord

/**
 * 渲染当前待截图的分享卡片。
 */
@Composable
internal fun ShareCaptureContent(shareCapture: ShareCaptureController) {
    // Any value outside these three branches draws nothing, because this when is a statement.
    when (val card = shareCapture.cardData) {
        is PredictionShareData -> PredictionShareCard(card, modifier = Modifier.shareCardRecord(shareCapture))
        is SunrisePredictionShareData -> SunrisePredictionShareCard(card, modifier = Modifier.shareCardRecord(shareCapture))
        is SunriseLowScoreShareData -> SunriseLowScoreShareCard(card, modifier = Modifier.shareCardRecord(shareCapture))
    }
}
