package com.jaltara.snapwhen.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberPhotoUploadFlow(): PhotoUploadFlow {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A new context builds a new flow; the effect below, keyed on flow, then disposes the old one.
    val flow = remember(context) {
        PhotoUploadFlow(context.applicationContext, scope)
    }
    DisposableEffect(flow) {
        onDispose { flow.dispose() }
    }
    return flow
}
