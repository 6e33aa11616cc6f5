/*
 * Renders the share card for whatever data the ShareCaptureController currently holds, packaged as
 * an object usable wherever a composable () -> Unit is expected. Each branch wraps its card in
 * Modifier.shareCardRecord(shareCapture), tying the drawn card back to the same controller that
 * supplied the data. Null or unrecognised data draws nothing.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.ui.component.share.LowScoreShareCard
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.ShootingShareCard
import com.jaltara.snapwhen.ui.component.share.ShootingShareData
import com.jaltara.snapwhen.ui.component.share.SunriseLowScoreShareCard
import com.jaltara.snapwhen.ui.component.share.SunriseLowScoreShareData
import com.jaltara.snapwhen.ui.component.share.SunrisePredictionShareCard
import com.jaltara.snapwhen.ui.component.share.SunrisePredictionShareData
import com.jaltara.snapwhen.ui.component.share.shareCardRecord

/**
 * 分享卡片内容：根据 cardData 动态选择对应卡片组件。
 * ShootingShareData → LowScoreShareCard（≤ 30 分）或 ShootingShareCard（> 30 分）
 * SunrisePredictionShareData → SunrisePredictionShareCard
 * SunriseLowScoreShareData → SunriseLowScoreShareCard
 */
internal class HomeTabShareCardContent(
    private val shareCapture: ShareCaptureController
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // cardData is read fresh on every invoke, and binding it to a val lets each branch
        // smart-cast it and pass typed data to its card.
        when (val card = shareCapture.cardData) {
            is ShootingShareData -> {
                // The boundary is inclusive: a score of exactly 30.0 gets the low-score card,
                // while 30.1 gets the regular shooting card.
                if (card.score <= 30.0) {
                    LowScoreShareCard(card, modifier = Modifier.shareCardRecord(shareCapture))
                } else {
                    ShootingShareCard(
                        data = card,
                        modifier = Modifier.shareCardRecord(shareCapture)
                    )
                }
            }
            is SunrisePredictionShareData -> {
                SunrisePredictionShareCard(card, modifier = Modifier.shareCardRecord(shareCapture))
            }
            is SunriseLowScoreShareData -> {
                SunriseLowScoreShareCard(card, modifier = Modifier.shareCardRecord(shareCapture))
            }
            else -> { /* no-op */ }
        }
    }
}
