/*
 * Forwards an archive request to the detail state's archive method.
 */
package com.jaltara.snapwhen.ui.page.prediction

/**
 * 归档。
 */
internal suspend fun archivePredictionAction(state: PredictionDetailState) {
    state.archive()
}
