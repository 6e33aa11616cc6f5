package com.jaltara.snapwhen.ui.page.home

import kotlinx.coroutines.delay

/** 延迟 [delayMs] 后将 [HomeState.loadingStageIndex] 推进到 [index]。 */
suspend fun HomeState.startStageTimeline(delayMs: Long, index: Int) {
    // If cancelled during the delay, the index is not advanced.
    delay(delayMs)
    loadingStageIndex = index
}
