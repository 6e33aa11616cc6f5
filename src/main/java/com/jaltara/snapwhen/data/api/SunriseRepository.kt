/*
 * Calls the sunrise backend endpoints. Each method builds a serializable request body or a query
 * path. One-shot JSON calls go to ApiClient.request, and the streamed advice goes to
 * SseStreamClient.stream. The object holds no state beyond its log tag. evaluate and
 * getCachedAiAdvice set requireAuth. Both AI advice streams forward a non-empty prediction token
 * as an X-Prediction-Token header.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.model.AiAdviceResult
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.data.model.SunriseConfig
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.net.ApiClient
import kotlinx.coroutines.flow.Flow
import java.util.UUID

object SunriseRepository {
    private const val TAG = "SunriseRepository"

    suspend fun evaluate(
        address: String,
        date: String,
        favoriteLocationId: Long? = null,
        longitude: Double? = null,
        latitude: Double? = null
    ): SunriseEvaluateResult {
        val body = SunriseEvaluateRequestBody(
            address = address,
            date = date,
            favoriteLocationId = favoriteLocationId,
            longitude = longitude,
            latitude = latitude
        )
        // 每次调用生成新的 Idempotency-Key 请求头
        val idempotencyHeaders = mapOf("Idempotency-Key" to UUID.randomUUID().toString())
        return ApiClient.request(
            "/sunrise/evaluate", "POST",
            ApiClient.json.encodeToString(SunriseEvaluateRequestBody.serializer(), body),
            SunriseEvaluateResult.serializer(),
            extraHeaders = idempotencyHeaders,
            requireAuth = true,
            tag = "SunriseRepository.evaluate"
        )
    }

    suspend fun getConfig(latitude: Double? = null, longitude: Double? = null): SunriseConfig {
        // Coordinates count only when both are present and neither is exactly 0.0. For example,
        // latitude 31.2 with longitude 0.0 falls back to the bare /sunrise/config path.
        val hasCoordinates = latitude != null && longitude != null
                && latitude != 0.0 && longitude != 0.0
        // The Doubles are interpolated with Kotlin's default toString, for example
        // ?latitude=31.2&longitude=121.5.
        val path = if (hasCoordinates) {
            "/sunrise/config?latitude=$latitude&longitude=$longitude"
        } else {
            "/sunrise/config"
        }
        // Unlike evaluate, this call passes no requireAuth argument, so it uses whatever default
        // ApiClient.request declares.
        return ApiClient.request(
            path, "GET", null, SunriseConfig.serializer(),
            tag = "SunriseRepository.getConfig"
        )
    }

    /**
     * 获取大模型建议（SSE 流式）。
     * predictionToken 非空时通过 X-Prediction-Token 请求头传给后端。
     */
    fun getLlmAdvice(
        recordId: String,
        address: String,
        date: String,
        predictionToken: String? = null
    ): Flow<com.jaltara.snapwhen.data.net.StreamChunk> {
        val body = SunriseAdviceRequestBody(recordId = recordId, address = address, date = date)
        // A null or empty token gives an empty header map, so no X-Prediction-Token header is sent
        // at all rather than an empty one.
        val extraHeaders = predictionToken?.takeIf { it.isNotEmpty() }
            ?.let { mapOf("X-Prediction-Token" to it) } ?: emptyMap()
        return com.jaltara.snapwhen.data.net.SseStreamClient.stream(
            path = "/sunrise/app/advice",
            bodyJson = ApiClient.json.encodeToString(SunriseAdviceRequestBody.serializer(), body),
            extraHeaders = extraHeaders
        )
    }

    suspend fun getLocations(
        address: String,
        latitude: Double,
        longitude: Double,
        date: String,
        radius: Double,
        recordId: String
    ): List<LocationRecommendation> {
        val body = SunriseLocationRequestBody(
            address = address,
            latitude = latitude,
            longitude = longitude,
            date = date,
            radius = radius,
            recordId = recordId
        )
        // The explicit type argument selects the wrapper type. Only its locations list is
        // returned, so a response without that field yields an empty list.
        val result = ApiClient.request<SunriseLocationResultVO>(
            "/sunrise/location", "POST",
            ApiClient.json.encodeToString(SunriseLocationRequestBody.serializer(), body),
            SunriseLocationResultVO.serializer(), tag = TAG
        )
        return result.locations
    }

    /**
     * 获取记录的 AI 建议（SSE 流，请求体为空）。
     * predictionToken 非空时通过 X-Prediction-Token 请求头传给后端。
     */
    fun getPhotoAiAdvice(
        recordId: String,
        predictionToken: String? = null
    ): Flow<com.jaltara.snapwhen.data.net.StreamChunk> {
        // recordId is placed into the path as given, with no encoding.
        val path = "/sunrise/prediction/$recordId/ai-advice"
        val extraHeaders = predictionToken?.takeIf { it.isNotEmpty() }
            ?.let { mapOf("X-Prediction-Token" to it) } ?: emptyMap()
        return com.jaltara.snapwhen.data.net.SseStreamClient.stream(
            path = path,
            bodyJson = "",
            extraHeaders = extraHeaders
        )
    }

    /**
     * Uses the same path as getPhotoAiAdvice, but with GET and a single decoded AiAdviceResult
     * instead of a stream.
     */
    suspend fun getCachedAiAdvice(recordId: String?): AiAdviceResult =
        ApiClient.request(
            "/sunrise/prediction/$recordId/ai-advice",
            "GET", null, AiAdviceResult.serializer(),
            requireAuth = true, tag = TAG
        )
}
