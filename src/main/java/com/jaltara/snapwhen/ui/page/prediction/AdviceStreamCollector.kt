/*
 * Applies each chunk of a streamed advice response to a LowScoreDetailController. Error chunks
 * show a toast, content chunks are parsed into blocks and appended to streamingBlocks, and reject
 * blocks go to applyPhotoReject. A done block whose errorCode is GENERATING starts preheat
 * polling. Two Ref.BooleanRef flags shared with the caller record whether the stream completed and
 * whether generation continues elsewhere.
 */
package com.jaltara.snapwhen.ui.page.prediction

import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.net.StreamChunk
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class AdviceStreamCollector(
    private val controller: LowScoreDetailController,
    private val completed: Ref.BooleanRef,
    private val keepGenerating: Ref.BooleanRef,
) : FlowCollector<StreamChunk> {
    override suspend fun emit(value: StreamChunk) {
        when {
            // An error ends the stream and clears isGeneratingAdvice. A plain done chunk only marks
            // completion.
            value.error != null -> {
                controller.toast(value.error)
                controller.isGeneratingAdvice = false
                completed.element = true
            }
            value.done -> completed.element = true
            else -> {
                val block = controller.parseAdviceBlock(value.raw)
                if (block == null) {
                    // A chunk that does not parse as a block becomes a plain paragraph block of
                    // its text, and empty text adds nothing.
                    if (value.text.isNotEmpty()) {
                        controller.streamingBlocks = controller.streamingBlocks + AdviceBlock(
                            type = "paragraph",
                            text = value.text,
                        )
                    }
                } else if (block.type == "done" && block.errorCode == "GENERATING") {
                    keepGenerating.element = true
                    controller.startPreheatPolling()
                } else if (block.type != "done") {
                    if (block.type == "reject") {
                        controller.applyPhotoReject(block.reason, block.text)
                    } else {
                        // streamingBlocks is reassigned to a new list on every append rather than
                        // mutated in place.
                        controller.streamingBlocks = controller.streamingBlocks + block
                    }
                }
            }
        }
    }
}
