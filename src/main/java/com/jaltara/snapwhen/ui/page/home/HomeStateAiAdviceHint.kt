package com.jaltara.snapwhen.ui.page.home

import kotlinx.coroutines.delay

/** 延迟 1.5 秒后收起 AI 完成提示。 */
suspend fun HomeState.hideAiCompleteHintAfterDelay() {
    // If cancelled during the delay, the hint stays shown.
    delay(1500)
    aiCompleteHint = false
}
