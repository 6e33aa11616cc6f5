/*
 * Uploads a file as a multipart form with a bizType field and returns the accessUrl from the
 * response. A Uri is first copied to a cache file. uploadFile then builds the form, adds a bearer
 * token when one is stored plus signature headers tied to the form boundary, and sends it through
 * the shared OkHttp client. executeForData turns each failure stage into an ApiException with its
 * own error code, and extractAccessUrl reads the URL from the data.
 */
package com.jaltara.snapwhen.data.net

import android.content.Context
import android.net.Uri
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.ApiResultVO
import java.io.File
import java.io.IOException
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 带 bizType 的 multipart 上传，经 [ApiClient.okHttp] 发送并返回上传结果中的 accessUrl。
 */
object BizMultipartUploader {

    /**
     * 先用 [MultipartUploader.copyToCache] 复制到缓存，然后 POST 到 [path]（表单字段名 [fieldName]）。
     *
     * @throws ApiException 
     */
    suspend fun upload(
        context: Context,
        uri: Uri,
        fileName: String,
        bizType: String,
        fieldName: String = "file",
        path: String = "/api/file/upload"
    ): String {
        // The upload reads from a File, so content behind the Uri is copied locally first.
        val cached = MultipartUploader.copyToCache(context, uri, fileName)
        return uploadFile(cached, fileName, bizType, fieldName, path)
    }

    /**
     * 与 [upload] 相同，但直接 POST [file]。
     */
    suspend fun uploadFile(
        file: File,
        fileName: String,
        bizType: String,
        fieldName: String = "file",
        path: String = "/api/file/upload"
    ): String {
        // The same path is both appended to baseUrl and passed to the signer, so the signed path
        // matches the requested one.
        val fullUrl = NetworkConfig.baseUrl + path
        val mediaType = guessMediaType(fileName).toMediaTypeOrNull()
        val filePart = file.asRequestBody(mediaType)
        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(fieldName, fileName, filePart)
            .addFormDataPart("bizType", bizType)
            .build()
        // Signing needs the boundary that actually goes on the wire, so it is read from the built
        // body.
        val boundary = multipart.boundary
        val headers = HashMap<String, String>()
        val token = TokenManager.getAccessToken()
        // An empty stored token means the request goes without Authorization rather than with an
        // empty bearer.
        if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
        // Sign headers are added after Authorization, so a same-named key from the signer would
        // replace it.
        headers.putAll(SignatureUtil.buildSignHeadersForMultipart(path, "POST", boundary))
        val builder = Request.Builder()
            .url(fullUrl)
            .post(multipart)
        headers.forEach { (k, v) -> builder.header(k, v) }
        val request = builder.build()
        val data = executeForData(request)
        return extractAccessUrl(data)
    }

    private suspend fun executeForData(request: Request): JsonElement {
        // The blocking call and the body read both run on the IO dispatcher, and only the code and
        // text leave it.
        val (http, text) = withContext(Dispatchers.IO) {
            val resp = try {
                ApiClient.okHttp().newCall(request).execute()
            } catch (e: IOException) {
                throw ApiException(
                    e.message ?: "上传失败，请检查网络",
                    "NETWORK_ERROR",
                    0
                )
            }
            var readCode: Int
            var rawBody: String
            try {
                resp.use { r ->
                    readCode = r.code
                    rawBody = r.body?.string().orEmpty()
                }
            } catch (e: IOException) {
                val detail = e.message?.takeIf { it.isNotBlank() }
                val message = when {
                    detail.isNullOrEmpty() -> "上传响应读取失败，请稍后重试"
                    else -> "上传响应读取失败：$detail"
                }
                // The response status is still known after a failed read, so the error keeps it as
                // httpCode.
                throw ApiException(message, "NETWORK_READ_ERROR", resp.code)
            }
            readCode to rawBody
        }
        // Only exactly 200 counts as success, so a 201 becomes an ApiException with code
        // UPLOAD_HTTP_201 and the body's error text.
        if (http != 200) {
            throw ApiException(ApiExceptionText.of(text), "UPLOAD_HTTP_$http", http)
        }
        val env = try {
            ApiClient.json.decodeFromString(
                ApiResultVO.serializer(JsonElement.serializer()),
                text
            )
        } catch (e: Exception) {
            throw ApiException("上传响应解析失败", "PARSE_ERROR", http)
        }
        if (!env.success) {
            throw ApiException(env.error ?: "上传失败", env.errorCode, http)
        }
        return env.data ?: throw ApiException("上传响应为空", "EMPTY_UPLOAD_DATA", http)
    }

    private fun extractAccessUrl(el: JsonElement): String {
        // A non-object data value, or one without a primitive accessUrl, yields an empty string
        // rather than an error.
        if (el !is JsonObject) return ""
        return (el["accessUrl"] as? JsonPrimitive)?.content.orEmpty()
    }

    private fun guessMediaType(fileName: String): String {
        return when (fileName.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "gif" -> "image/gif"
            "heic" -> "image/heic"
            else -> "application/octet-stream"
        }
    }
}
