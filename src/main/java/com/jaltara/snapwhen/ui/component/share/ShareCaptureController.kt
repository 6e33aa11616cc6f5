/*
 * Runs one share-card capture at a time. runShare publishes the card through cardData, waits for
 * cardSize to reach a positive height, and snapshots layer into a bitmap. It then exports the
 * bitmap as a PNG with a prefix chosen by card type, and shares it or saves it to the album. The
 * Compose state fields expose progress and errors to the UI.
 */
package com.jaltara.snapwhen.ui.component.share

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.unit.IntSize
import com.jaltara.snapwhen.platform.share.ShareExport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 分享卡片截图控制器，并持有用于截图的 [GraphicsLayer]。
 */
class ShareCaptureController(
    private val scope: CoroutineScope,
    private val appContext: Context,
    internal val layer: GraphicsLayer,
) {
    var cardData: Any? by mutableStateOf(null)
        internal set
    var isGenerating: Boolean by mutableStateOf(false)
        internal set
    var errorMessage: String? by mutableStateOf(null)
        internal set
    internal var cardSize: IntSize by mutableStateOf(IntSize.Zero)

    /**
     * 生成分享卡片截图，并按 [action] 分享或保存到相册。
     */
    fun runShare(
        card: Any,
        title: String,
        action: ShareAction,
    ) {
        // Calls made while a capture is running are dropped, not queued.
        if (isGenerating) return
        errorMessage = null
        pendingTitle = title
        scope.launch {
            isGenerating = true
            try {
                // cardData is set before capture so observers can render the card; captureBitmap
                // then waits on cardSize.
                cardData = card
                val bitmap = captureBitmap()
                if (bitmap == null) {
                    errorMessage = "生成分享图失败，请重试"
                    return@launch
                }
                val prefix = prefixOf(card)
                val file = ShareExport.exportPng(appContext, bitmap, prefix)
                when (action) {
                    ShareAction.SHARE -> ShareExport.shareImage(appContext, file, title)
                    ShareAction.SAVE -> when (val result = ShareExport.saveToAlbum(appContext, file)) {
                        is ShareExport.SaveResult.Success -> Unit
                        is ShareExport.SaveResult.NeedPermission ->
                            errorMessage = "需要相册写入权限"
                        is ShareExport.SaveResult.Failed ->
                            errorMessage = result.reason
                    }
                }
            } catch (e: Exception) {
                // A failure in export, share or save becomes errorMessage, with the generic text
                // used when the exception has no message.
                errorMessage = e.message ?: "生成分享图失败，请重试"
            } finally {
                isGenerating = false
                // This runs on success, failure and the early null-bitmap return alike.
                cardData = null
            }
        }
    }

    private suspend fun captureBitmap(): ImageBitmap? {
        // 等待卡片完成布局，最多 5 帧
        var retries = 0
        // This polls up to 5 frames. If the height turns positive during the third frame, the loop
        // exits with retries at 3.
        while (cardSize.height <= 0 && retries < 5) {
            withFrameNanos { }
            retries++
        }
        if (cardSize.height <= 0) return null

        // 再等待两帧后截图
        repeat(2) {
            // These two extra frames come after layout, before the layer is read.
            withFrameNanos { }
        }

        return try {
            layer.toImageBitmap()
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Both prediction types share the "prediction" prefix, and unmatched types fall back to
     * "stats".
     */
    private fun prefixOf(card: Any): String = when (card) {
        is ShootingShareData -> "shooting"
        is PredictionShareData -> "prediction"
        is SunrisePredictionShareData -> "prediction"
        is SunriseLowScoreShareData -> "lowscore"
        is ArchiveShareData -> "archive"
        else -> "stats"
    }

    /**
     * runShare overwrites this before each capture.
     */
    internal var pendingTitle: String = "Snapwhen 日落预测分享"
}
