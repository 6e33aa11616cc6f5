/*
 * Passes the context, coroutine scope, shoot time and shoot address straight through to the detail
 * state's uploadPhoto.
 */
package com.jaltara.snapwhen.ui.page.prediction

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * 上传照片。
 */
internal suspend fun uploadPhotoAction(
    state: PredictionDetailState,
    context: Context,
    scope: CoroutineScope,
    shootTime: String,
    shootAddress: String
) {
    state.uploadPhoto(context, scope, shootTime, shootAddress)
}
