/*
 * Wraps the AI guide endpoints. `chat` encodes the request to JSON and hands it to
 * `SseStreamClient`, returning a Flow of `StreamChunk`. `getFaq` and `clearSession` go through
 * `ApiClient` and catch any Exception, so their callers never see failures. No state is shared
 * beyond `TAG`, which is passed as the request tag.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.model.AiGuideChatRequest
import com.jaltara.snapwhen.data.model.AiGuideFaqResult
import com.jaltara.snapwhen.data.model.DEFAULT_FAQ
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.SseStreamClient
import com.jaltara.snapwhen.data.net.StreamChunk
import kotlinx.coroutines.flow.Flow

/**
 * AI 导游仓库。
 * - 对话：POST `/api/ai-guide/chat`，SSE 流式返回
 * - FAQ：GET `/api/ai-guide/faq`，无参返回（失败静默）
 * - 会话清理：DELETE `/api/ai-guide/session/{sessionId}`（失败静默）
 */
object AiGuideRepository {

    private const val TAG = "AiGuideRepository"

    /** 发送 AI 导游对话，返回 SSE 流式 Flow。 */
    fun chat(request: AiGuideChatRequest): Flow<StreamChunk> {
        // The body is serialized with `ApiClient.json`, the same Json instance the client exposes,
        // before being posted as the stream body.
        val body = ApiClient.json.encodeToString(AiGuideChatRequest.serializer(), request)
        return SseStreamClient.stream("/api/ai-guide/chat", body)
    }

    /** 获取 FAQ 热门问题。失败或为空时返回默认列表。 */
    suspend fun getFaq(): List<String> = try {
        val result = ApiClient.request(
            path = "/api/ai-guide/faq",
            method = "GET",
            serializer = AiGuideFaqResult.serializer(),
            tag = TAG,
        )
        // A successful but empty questions list also falls back to `DEFAULT_FAQ`.
        result.questions.ifEmpty { DEFAULT_FAQ }
    } catch (e: Exception) {
        DEFAULT_FAQ
    }

    /** 清理会话。失败静默。 */
    suspend fun clearSession(sessionId: String) {
        try {
            ApiClient.requestUnit(
                path = "/api/ai-guide/session/$sessionId",
                method = "DELETE",
                tag = TAG,
            )
        } catch (e: Exception) {
        }
    }
}
