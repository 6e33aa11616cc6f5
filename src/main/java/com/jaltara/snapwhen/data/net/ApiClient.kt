/*
 * Sends JSON requests through OkHttp to NetworkConfig.baseUrl, or to the path itself when it is
 * absolute, attaching a bearer token and signature headers, then turns HTTP errors and ApiResultVO
 * envelopes with success=false into ApiException. request decodes the unwrapped element with a
 * caller serializer, and requestUnit discards it; both delegate to requestElement. On a 401 for an
 * authenticated call, session.refreshForRetry runs and the call is replayed once with
 * isRetry=true. session and enableLogging are shared mutable state, and enableLogging must be set
 * before the first request because the lazy client reads it only once.
 */
package com.jaltara.snapwhen.data.net

import android.util.Log
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.ApiResultVO
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 鉴权请求门面：自动签名、自动鉴权、自动 401 刷新重放、统一错误解包。
 * 底层通信委托给 [okHttp]；401 处理经 [session]（AuthSessionProvider）刷新。
 */
object ApiClient {

    /**
     * Unknown response keys are ignored, and with explicitNulls=false a missing nullable field
     * decodes as null. Encoding omits nulls and default values.
     */
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
        encodeDefaults = false
    }

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    // 底层 OkHttp 客户端
    internal val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(NetworkConfig.ConnectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(NetworkConfig.ReadTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(NetworkConfig.WriteTimeoutSeconds, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .apply {
                // Read only when okHttpClient is first built, so changing enableLogging afterwards
                // has no effect on logging.
                if (enableLogging) {
                    addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BASIC
                    })
                }
            }
            .build()
    }

    /** 暴露底层 OkHttpClient。 */
    fun okHttp(): OkHttpClient = okHttpClient

    // 鉴权提供者
    @Volatile
    var session: AuthSessionProvider? = null

    // 日志开关（BASIC 级别不打印 body）
    var enableLogging: Boolean = false

    /**
     * With rawResponse=true the serializer sees the whole response body instead of the envelope's
     * data field.
     */
    suspend fun <T> request(
        path: String,
        method: String,
        body: String? = null,
        serializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
        requireAuth: Boolean = true,
        requireData: Boolean = false,
        rawResponse: Boolean = false,
        tag: String = "ApiClient"
    ): T {
        val element = requestElement(
            path = path, method = method, bodyJson = body,
            extraHeaders = extraHeaders, requireAuth = requireAuth,
            requireData = requireData, rawResponse = rawResponse, tag = tag
        )
        return try {
            json.decodeFromJsonElement(serializer, element)
        } catch (e: Exception) {
            // Only the first 200 characters of the element are logged to keep log lines bounded.
            Log.e("ApiClient", "[$tag] 响应解析失败 path=$path body=${element.toString().take(200)}", e)
            throw ApiException("数据解析失败，请稍后重试", "PARSE_ERROR")
        }
    }

    /** 执行请求但忽略响应内容，用于无需读取 data 的场景。 */
    suspend fun requestUnit(
        path: String,
        method: String,
        body: String? = null,
        extraHeaders: Map<String, String> = emptyMap(),
        requireAuth: Boolean = true,
        tag: String = "ApiClient"
    ) {
        // The envelope is unwrapped so a false success flag is raised; its data is ignored.
        requestElement(
            path = path, method = method, bodyJson = body,
            extraHeaders = extraHeaders, requireAuth = requireAuth,
            requireData = false, rawResponse = false, tag = tag
        )
    }

    suspend fun requestElement(
        path: String,
        method: String,
        bodyJson: String? = null,
        extraHeaders: Map<String, String> = emptyMap(),
        requireAuth: Boolean = true,
        requireData: Boolean = false,
        rawResponse: Boolean = false,
        tag: String = "ApiClient",
        isRetry: Boolean = false
    ): JsonElement {
        // The prefix test also matches "https", so absolute URLs bypass baseUrl. For example,
        // "/v1/user" becomes baseUrl + "/v1/user".
        val fullUrl = if (path.startsWith("http")) path else NetworkConfig.baseUrl + path
        val body: RequestBody? = bodyJson?.toRequestBody(JSON_MEDIA_TYPE)

        val headers = HashMap<String, String>()
        headers["Content-Type"] = JSON_MEDIA_TYPE.toString()
        headers["Accept"] = "application/json"
        if (requireAuth) {
            // 提前确保 Access Token 有效；失败时包装为 ApiException 上抛，避免异常穿透导致崩溃。
            // 刷新中遇 CancellationException 必须重新抛出（协作取消），不能包成 ApiException。
            val token = try {
                // If session is null the token is empty and no Authorization header is added.
                session?.ensureValidAccessToken().orEmpty()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                val msg = e.message?.takeIf { m -> m.isNotBlank() } ?: "登录状态异常，请重新登录"
                throw ApiException(msg, "AUTH_REFRESH_FAILED")
            }
            if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
        } else {
            // Unauthenticated calls still send any stored token, but without refreshing it or
            // retrying on 401.
            val token = TokenManager.getAccessToken()
            if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
        }
        // 签名头（所有请求都带）
        headers.putAll(SignatureUtil.buildSignHeaders(path, method, bodyJson))
        headers.putAll(extraHeaders)

        val builder = Request.Builder().url(fullUrl)
            .method(method.uppercase(), body)
        headers.forEach { (k, v) -> builder.header(k, v) }

        // execute() blocks, so the call runs on the IO dispatcher. A connection failure becomes
        // NETWORK_ERROR, and the HTTP code is not yet known at that point.
        val (httpCode, responseText) = withContext(Dispatchers.IO) {
            val response = try {
                okHttpClient.newCall(builder.build()).execute()
            } catch (e: IOException) {
                throw ApiException(e.message ?: "网络请求失败", "NETWORK_ERROR")
            }
            try {
                // use() closes the response even when reading the body throws; that case becomes
                // NETWORK_READ_ERROR with the HTTP code attached.
                response.use { resp ->
                    resp.code to (resp.body?.string().orEmpty())
                }
            } catch (e: IOException) {
                val readMsg = e.message?.takeIf { it.isNotBlank() }?.let { "网络读取失败：$it" } ?: "网络读取失败，请稍后重试"
                throw ApiException(readMsg, "NETWORK_READ_ERROR", response.code)
            }
        }

        // 401 + 自动刷新：刷新后重放一次（只做一次，避免死循环）
        if (httpCode == 401 && requireAuth && !isRetry) {
            val refreshed = session?.refreshForRetry() ?: false
            if (refreshed) {
                // The replay reruns every step, so a fresh token is fetched and the signature is
                // rebuilt. Because isRetry=true, a second 401 falls through to the AUTH_EXPIRED
                // check below instead of recursing again.
                return requestElement(
                    path = path, method = method, bodyJson = bodyJson,
                    extraHeaders = extraHeaders, requireAuth = requireAuth,
                    requireData = requireData, rawResponse = rawResponse,
                    tag = tag, isRetry = true
                )
            }
            throw ApiException("登录已过期，请重新登录", "AUTH_EXPIRED", httpCode)
        }
        // Reached when requireAuth is false or when the retried call also returns 401.
        if (httpCode == 401) throw ApiException("登录已过期，请重新登录", "AUTH_EXPIRED", httpCode)
        // Any status other than 200, including 201 or 204, is treated as an error.
        if (httpCode != 200) throw parseError(responseText, "服务繁忙，请稍后重试", httpCode)
        // A blank body is parsed as the literal null and yields JsonNull.
        if (rawResponse) return json.parseToJsonElement(responseText.ifBlank { "null" })

        // 解包 ApiResultVO → 要求 success==true
        val decoded = try {
            // The envelope's data is kept as a raw JsonElement so that request can decode it later
            // with the caller's serializer.
            json.decodeFromString(ApiResultVO.serializer(JsonElement.serializer()), responseText)
        } catch (e: Exception) {
            throw ApiException("服务繁忙，请稍后重试", "PARSE_ERROR", httpCode)
        }
        if (!decoded.success) {
            throw ApiException(decoded.error ?: "请求失败", decoded.errorCode, httpCode)
        }
        val dataElement = decoded.data
        // With requireData, a missing or JSON-null data field is an error even when success is
        // true.
        if (requireData && (dataElement == null || dataElement is JsonNull)) {
            throw ApiException(decoded.error ?: "请求失败", decoded.errorCode, httpCode)
        }
        // A missing data field returns JsonNull, which a nullable serializer in request decodes to
        // null.
        return dataElement ?: JsonNull
    }

    /**
     * Never throws: invalid JSON, a non-object root or non-primitive fields all fall back to the
     * fallback message and a null errorCode.
     */
    private fun parseError(text: String, fallback: String, httpCode: Int): ApiException {
        return try {
            val root = json.parseToJsonElement(text) as? JsonObject
            val error = root?.get("error")?.let { (it as? JsonPrimitive)?.contentOrNullSafe() }
            val errorCode = root?.get("errorCode")?.let { (it as? JsonPrimitive)?.contentOrNullSafe() }
            ApiException(error ?: fallback, errorCode, httpCode)
        } catch (e: Exception) {
            ApiException(fallback, null, httpCode)
        }
    }

    /**
     * JsonNull is itself a JsonPrimitive whose content is "null", so it is checked first. Blank
     * strings also become null so that the fallback message is used.
     */
    private fun JsonPrimitive.contentOrNullSafe(): String? {
        if (this is JsonNull) return null
        return content.takeIf { it.isNotBlank() }
    }
}
