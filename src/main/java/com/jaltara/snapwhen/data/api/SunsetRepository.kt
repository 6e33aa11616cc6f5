/*
 * Wraps the sunset backend endpoints in a stateless singleton. Each suspend method builds a path
 * and, for POSTs, a JSON body encoded with ApiClient.json. It then hands both to ApiClient.request
 * along with the serializer for the expected reply. The two AI advice methods instead return a
 * Flow of StreamChunk from SseStreamClient.stream. The object keeps no state between calls, so the
 * methods can be called in any order. getLocations, the advice calls and the record calls take a
 * recordId that the caller must already have.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.model.AiAdviceResult
import com.jaltara.snapwhen.data.model.GeocodeResult
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.data.model.ReverseGeocodeRequest
import com.jaltara.snapwhen.data.model.ReverseGeocodeResult
import com.jaltara.snapwhen.data.model.SunsetConfig
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.SseStreamClient
import com.jaltara.snapwhen.data.net.StreamChunk
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.util.UUID

/**
 * 日落预测接口。
 * - 同步请求走 [ApiClient.request]。
 * - LLM 问答/评估解读走 [SseStreamClient] 流式输出。
 */
object SunsetRepository {
    private const val TAG = "SunsetRepository"

    /** 场次下拉配置。经纬度均非 null 且非 0 时带上坐标查询。 */
    suspend fun getConfig(latitude: Double? = null, longitude: Double? = null): SunsetConfig {
        // The coordinates go into the query through Double's string form: 31.2 and 121.5 give
        // "?latitude=31.2&longitude=121.5". If only one value is 0.0, for example latitude 31.2
        // with longitude 0.0, the bare path is used.
        val path = if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {
            "/sunset/config?latitude=$latitude&longitude=$longitude"
        } else {
            "/sunset/config"
        }
        return ApiClient.request(
            path = path,
            method = "GET",
            serializer = SunsetConfig.serializer(),
            tag = "SunsetRepository.getConfig",
        )
    }

    suspend fun evaluate(
        address: String,
        date: String,
        favoriteLocationId: Long? = null,
        longitude: Double? = null,
        latitude: Double? = null,
    ): SunsetEvaluateResult {
        // Arguments are passed by position, and longitude comes before latitude here, so this
        // order must match EvaluateRequestBody's constructor.
        val body = EvaluateRequestBody(address, date, favoriteLocationId, longitude, latitude)
        // A new random UUID is created on every call, so two separate evaluate calls never share
        // an Idempotency-Key.
        return ApiClient.request(
            path = "/sunset/evaluate",
            method = "POST",
            body = ApiClient.json.encodeToString(EvaluateRequestBody.serializer(), body),
            serializer = SunsetEvaluateResult.serializer(),
            extraHeaders = mapOf("Idempotency-Key" to UUID.randomUUID().toString()),
            tag = "evaluate",
        )
    }

    suspend fun getLocations(
        address: String,
        latitude: Double,
        longitude: Double,
        date: String,
        radius: Double,
        recordId: String,
    ): List<LocationRecommendation> {
        val body = LocationRecommendRequestBody(address, latitude, longitude, date, radius, recordId)
        // The reply is decoded as LocationResultVO, and only its locations list reaches the
        // caller.
        val result = ApiClient.request(
            path = "/sunset/location",
            method = "POST",
            body = ApiClient.json.encodeToString(LocationRecommendRequestBody.serializer(), body),
            serializer = LocationResultVO.serializer(),
            tag = "SunsetRepository",
        )
        return result.locations
    }

    fun getLlmAdvice(
        recordId: String,
        address: String,
        date: String,
        predictionToken: String? = null,
    ): Flow<StreamChunk> {
        val body = AppAdviceRequestBody(recordId, address, date)
        // A null or empty token sends no X-Prediction-Token header at all, rather than one with a
        // blank value.
        val headers = if (predictionToken.isNullOrEmpty()) emptyMap()
        else mapOf("X-Prediction-Token" to predictionToken)
        // The body is encoded to JSON here, before the Flow is returned to the caller.
        return SseStreamClient.stream(
            "/sunset/app/advice",
            ApiClient.json.encodeToString(AppAdviceRequestBody.serializer(), body),
            headers,
        )
    }

    /**
     * Returns the raw JSON array with no typed model, so callers read the record fields
     * themselves.
     */
    suspend fun getRecords(page: Int = 1, size: Int = 20): JsonArray {
        return ApiClient.request(
            path = "/sunset/records?page=$page&size=$size",
            method = "GET",
            serializer = JsonArray.serializer(),
            tag = "SunsetRepository",
        )
    }

    /**
     * Like getRecords, this returns untyped JSON, here a single object.
     */
    suspend fun getRecordDetail(recordId: String): JsonObject {
        return ApiClient.request(
            path = "/sunset/record/$recordId",
            method = "GET",
            serializer = JsonObject.serializer(),
            tag = "SunsetRepository",
        )
    }

    /** 地址校验/地理编码 */
    suspend fun geocode(address: String): GeocodeResult {
        val body = GeocodeValidateRequestBody(address)
        // geocode and reverseGeocode pass requireAuth = false. The other request calls in this
        // object leave it at ApiClient's default.
        return ApiClient.request(
            path = "/sunset/geocode",
            method = "POST",
            body = ApiClient.json.encodeToString(GeocodeValidateRequestBody.serializer(), body),
            serializer = GeocodeResult.serializer(),
            requireAuth = false,
            tag = "geocode",
        )
    }

    /** 逆地理编码：坐标 → 地址文本 */
    suspend fun reverseGeocode(latitude: Double, longitude: Double): ReverseGeocodeResult {
        val body = ReverseGeocodeRequest(latitude, longitude)
        return ApiClient.request(
            path = "/sunset/reverse-geocode",
            method = "POST",
            body = ApiClient.json.encodeToString(ReverseGeocodeRequest.serializer(), body),
            serializer = ReverseGeocodeResult.serializer(),
            requireAuth = false,
            tag = "reverse-geocode",
        )
    }

    /** 图片分析 AI 建议（SSE 流式）。mode="sunset" 调日落接口，mode="sunrise" 调日出接口。 */
    fun getPhotoAiAdvice(
        recordId: String,
        predictionToken: String? = null,
        mode: String = "sunset",
    ): Flow<StreamChunk> {
        // Only the exact string "sunrise" picks the sunrise prefix, and any other value falls back
        // to sunset. For example, mode "sunrise" with recordId "r1" gives
        // "/sunrise/prediction/r1/ai-advice".
        val apiPrefix = if (mode == "sunrise") "/sunrise/prediction" else "/sunset/prediction"
        val path = "$apiPrefix/$recordId/ai-advice"
        val headers = if (predictionToken.isNullOrEmpty()) emptyMap()
        else mapOf("X-Prediction-Token" to predictionToken)
        // The stream sends an empty body. getCachedAiAdvice reads the same path with GET.
        return SseStreamClient.stream(path, "", headers)
    }

    /** 获取图片分析缓存的 AI 建议 */
    suspend fun getCachedAiAdvice(
        recordId: String,
        mode: String = "sunset",
    ): AiAdviceResult {
        // Uses the same mode rule and path as getPhotoAiAdvice.
        val apiPrefix = if (mode == "sunrise") "/sunrise/prediction" else "/sunset/prediction"
        val path = "$apiPrefix/$recordId/ai-advice"
        return ApiClient.request(
            path = path,
            method = "GET",
            serializer = AiAdviceResult.serializer(),
            tag = "SunsetRepository",
        )
    }

    /** 删除服务端预测记录中的图片 */
    suspend fun deletePredictionPhoto(recordId: String) {
        // The reply is decoded as a generic JsonElement and then discarded, so the caller only
        // learns whether the call returned or threw.
        ApiClient.request(
            path = "/api/user/predictions/$recordId/photo",
            method = "DELETE",
            serializer = JsonElement.serializer(),
            tag = "SunsetRepository",
        )
    }
}
