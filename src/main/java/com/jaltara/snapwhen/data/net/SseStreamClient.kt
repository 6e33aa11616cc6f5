/*
 * Sends a POST request and turns its streamed response into a Flow of StreamChunk values, read
 * line by line on the IO dispatcher. stream builds the URL and headers, runs the blocking call in
 * a child coroutine and strips SSE framing from each line. parseChunk then reads text, done and
 * error fields from JSON, or passes non-JSON text through. The flow ends with a done chunk, or
 * closes with ApiException.
 */
package com.jaltara.snapwhen.data.net

import com.jaltara.snapwhen.data.local.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * SSE（Server-Sent Events）+ NDJSON 兼容流式客户端。
 * 通过 OkHttp 逐行读取响应，将每个 data chunk 转成 StreamChunk 流。
 * 出错时以 ApiException 关闭流，由调用方决定降级提示文案。
 */
object SseStreamClient {

    /**
     * Unknown keys are ignored so payloads of varied shape still parse; parseChunk looks up only a
     * fixed set of keys.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun stream(
        path: String,
        bodyJson: String,
        extraHeaders: Map<String, String> = emptyMap()
    ): Flow<StreamChunk> = callbackFlow {
        // Absolute URLs pass through, and any other path such as "/chat" is appended to
        // NetworkConfig.baseUrl; the signature below still signs the raw path.
        val url = if (path.startsWith("http")) path else NetworkConfig.baseUrl + path
        val body = bodyJson.toRequestBody(JSON_MEDIA_TYPE)

        val headers = hashMapOf<String, String>()
        headers["Content-Type"] = JSON_MEDIA_TYPE.toString()
        headers["Accept"] = "text/event-stream, application/x-ndjson, application/json"
        val token = TokenManager.getAccessToken()
        if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
        headers.putAll(SignatureUtil.buildSignHeaders(path, "POST", bodyJson))
        // Applied last, so a caller's extraHeaders replace any same-named header set above,
        // Authorization included.
        headers.putAll(extraHeaders)

        val req = Request.Builder().url(url).post(body).apply {
            headers.forEach { (k, v) -> header(k, v) }
        }.build()

        val call = ApiClient.okHttp().newCall(req)
        // The blocking read runs beside awaitClose, so a collector that stops cancels the call.
        launch {
            var response: Response? = null
            try {
                response = call.execute()
                val resp = response
                if (!resp.isSuccessful) {
                    val errText = resp.body?.string().orEmpty()
                    // The error body is read in full; errorCode carries the status, e.g.
                    // STREAM_HTTP_401.
                    close(ApiException(ApiExceptionText.of(errText), errorCode = "STREAM_HTTP_${resp.code}", httpCode = resp.code))
                    return@launch
                }
                val reader = resp.body?.byteStream()?.bufferedReader()
                if (reader == null) {
                    close(ApiException("流式响应为空", errorCode = "STREAM_EMPTY", httpCode = resp.code))
                    return@launch
                }
                // 兼容 SSE（data: xxx）与 NDJSON（每行一个 JSON）
                var line: String?
                while (true) {
                    line = reader.readLine()
                    if (line == null) break
                    val trimmed = line.trim()
                    // Blank lines separate SSE events and colon-prefixed lines are SSE comments,
                    // so both are skipped.
                    if (trimmed.isEmpty() || trimmed.startsWith(":")) continue
                    val payload = if (trimmed.startsWith("data:")) {
                        trimmed.removePrefix("data:").trim()
                    } else {
                        trimmed
                    }
                    if (payload.isEmpty() || payload.startsWith(":")) continue
                    if (payload == "[DONE]") {
                        send(StreamChunk(done = true))
                        // Continues rather than breaks, so lines after [DONE] are still read and a
                        // second done chunk follows at end of stream.
                        continue
                    }
                    val chunk = parseChunk(payload)
                    if (chunk != null) send(chunk)
                }
                // 流结束通知完成
                send(StreamChunk(done = true))
                close()
            } catch (e: Exception) {
                close(ApiException(e.message ?: "流式请求失败", errorCode = "STREAM_ERROR"))
            } finally {
                // Runs on every exit path; runCatching keeps a failure while closing from throwing
                // out of finally.
                runCatching { response?.close() }
            }
        }
        // Runs when the channel closes or the collector cancels.
        awaitClose { runCatching { call.cancel() } }
    }.flowOn(Dispatchers.IO)

    private fun parseChunk(payload: String): StreamChunk? {
        return try {
            // Valid JSON that is not an object, such as a bare number, gives null and is dropped;
            // only a parse failure reaches the raw-text path.
            val obj = json.parseToJsonElement(payload) as? JsonObject ?: return null
            val text = obj.firstString("delta", "text", "content", "message", "token") ?: ""
            val done = obj.firstBoolean("done", "finished", "end") ?: false
            val err = obj.firstString("error", "errorMessage")
            // An object with none of these fields, e.g. {"id":3}, is dropped, while a "type" key
            // alone keeps it with empty text.
            if (text.isNotEmpty() || done || err != null || obj.containsKey("type")) {
                StreamChunk(text = text, done = done, error = err, raw = payload)
            } else {
                null
            }
        } catch (e: Exception) {
            // 不是 JSON：作为原文本透出
            StreamChunk(text = payload, raw = payload)
        }
    }

    /** 按顺序取第一个非空字符串字段 */
    private fun JsonObject.firstString(vararg keys: String): String? {
        for (key in keys) {
            val primitive = this[key] as? JsonPrimitive
            // Numbers, booleans and empty strings are skipped, so {"delta":"","text":"hi"} yields
            // "hi".
            if (primitive != null && primitive.isString && primitive.content.isNotEmpty()) {
                return primitive.content
            }
        }
        return null
    }

    /** 取第一个存在的基本类型字段，按 "true"（忽略大小写）判定 */
    private fun JsonObject.firstBoolean(vararg keys: String): Boolean? {
        for (key in keys) {
            val primitive = this[key] as? JsonPrimitive ?: continue
            // The first key present decides even for non-boolean values: "done":"TRUE" gives true,
            // "done":1 gives false, and later keys are not checked.
            return primitive.content.equals("true", ignoreCase = true)
        }
        return null
    }
}
