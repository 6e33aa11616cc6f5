/*
 * Captures a share card into a graphics layer: rememberShareCapture builds the controller,
 * ShareCaptureHost composes the card only while cardData is set, and shareCardRecord stores the
 * card's size and drawing on the controller.
 */
package com.jaltara.snapwhen.ui.component.share

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.toIntSize
import kotlinx.coroutines.CoroutineScope

/**
 * 包装分享卡片，同步记录到 GraphicsLayer。
 */
fun Modifier.shareCardRecord(controller: ShareCaptureController): Modifier = this
    .onSizeChanged { controller.cardSize = it }
    .drawWithContent {
        // Content is drawn only inside record, so this node paints into the layer, not straight
        // onto the screen.
        controller.layer.record(size = size.toIntSize()) { this@drawWithContent.drawContent() }
    }

/**
 * 分享卡片渲染宿主：仅在有卡片数据时铺满并以不限高度的方式测量内容。
 */
@Composable
fun ShareCaptureHost(
    controller: ShareCaptureController,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Returning early leaves the content uncomposed, so nothing is recorded while cardData is
    // null.
    if (controller.cardData == null) return
    Box(modifier = modifier.fillMaxSize()) {
        Layout(
            content = content,
            measurePolicy = ShareCaptureMeasurePolicy
        )
    }
}

@Composable
fun rememberShareCapture(
    scope: CoroutineScope,
    context: Context
): ShareCaptureController {
    val appContext = remember(context) { context.applicationContext }
    val layer = rememberGraphicsLayer()
    // The controller is rebuilt only when the scope, app context or layer changes.
    return remember(scope, appContext, layer) {
        ShareCaptureController(scope, appContext, layer)
    }
}
