/*
 * Forwards photo deletion to the detail state's deletePhoto method.
 */
package com.jaltara.snapwhen.ui.page.prediction

/**
 * 删除照片。
 */
internal suspend fun deletePhotoAction(state: PredictionDetailState) {
    state.deletePhoto()
}
