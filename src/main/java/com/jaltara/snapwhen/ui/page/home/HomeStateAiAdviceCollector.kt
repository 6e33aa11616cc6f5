/*
 * Passed to collect in requestAiAdvice, so emit runs inside the advice job and writes HomeState
 * fields in arrival order; chunks arriving after an error chunk are still processed.
 */
package com.jaltara.snapwhen.ui.page.home

import com.jaltara.snapwhen.data.net.StreamChunk
import kotlinx.coroutines.flow.FlowCollector

/**
 * AI 建议流收集：忽略结束块；出错时收起加载与完成提示；
 * 否则取 [StreamChunk.raw]（为空时退用 text）交给 [HomeState.ingestAdviceLine]。
 */
class HomeStateAiAdviceCollector(
    private val state: HomeState,
) : FlowCollector<StreamChunk> {
    override suspend fun emit(value: StreamChunk) {
        if (value.done) return
        if (!value.error.isNullOrEmpty()) {
            state.isAiLoading = false
            state.aiCompleteHint = false
            return
        }
        val line = value.raw.ifEmpty { value.text }
        if (line.isNotEmpty()) state.ingestAdviceLine(line)
    }
}
