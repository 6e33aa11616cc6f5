/*
 * Shows one photo full-screen in a dialog over a near-opaque black backdrop, and closes it through
 * onDismiss when the dialog is dismissed or when any part of the backdrop is tapped.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jaltara.snapwhen.ui.theme.AppDimensions

@Composable
fun PhotoPreviewDialog(url: String, onDismiss: () -> Unit) {
    // An empty url returns before the Dialog is created, so nothing is shown and onDismiss is
    // never called; the caller hides the preview by clearing the url.
    if (url.isEmpty()) return
    // usePlatformDefaultWidth = false drops the platform's default dialog width, so the Box can
    // fill the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.92f))
                .clickable { onDismiss() }
                .padding(AppDimensions.spacingLg),
            contentAlignment = Alignment.Center,
        ) {
            CachedImage(
                url = url,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
            // A hint pinned to the bottom centre of the Box says that tapping anywhere closes the
            // preview.
            Text(
                "点击任意位置关闭",
                modifier = Modifier.align(Alignment.BottomCenter),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = AppDimensions.fontXs,
            )
        }
    }
}
