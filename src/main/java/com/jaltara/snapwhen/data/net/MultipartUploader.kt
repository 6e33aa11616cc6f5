/*
 * Uploads files either to the app's server as multipart form data or straight to COS with a PUT
 * using STS credentials. uploadToServer copies a content Uri into the export cache through
 * copyToCache, then passes the file to uploadFileToServer. That method attaches the bearer token,
 * signing headers built from the multipart boundary and any caller headers, then sends the request
 * through executeForData. executeForData runs the blocking call on the IO dispatcher and turns
 * network, read, non-200, parse and business failures into ApiException. uploadToCos signs with
 * CosV5Signer and returns only whether the response was successful.
 */
package com.jaltara.snapwhen.data.net

import android.content.Context
import android.net.Uri
import com.jaltara.snapwhen.data.local.CacheManager
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.ApiResultVO
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 文件上传工具：统一处理 Token / 签名头 / 错误解析。
 */
object MultipartUploader {

    private const val HEADER_COS_SECURITY_TOKEN = "x-cos-security-token"
    private const val MIME_OCTET_STREAM = "application/octet-stream"

    /**
     * 把 content:// 复制到缓存目录，再通过 multipart/form-data 上传。
     */
    suspend fun uploadToServer(
        context: Context,
        uri: Uri,
        fileName: String,
        fieldName: String = "file",
        path: String = "/api/file/upload",
        extraHeaders: Map<String, String> = emptyMap(),
    ): JsonElement {
        val file = copyToCache(context, uri, fileName)
        return uploadFileToServer(
            file = file,
            fieldName = fieldName,
            path = path,
            extraHeaders = extraHeaders,
        )
    }

    /**
     * 直接上传本地文件到业务服务器。
     */
    suspend fun uploadFileToServer(
        file: File,
        fieldName: String = "file",
        path: String = "/api/file/upload",
        extraHeaders: Map<String, String> = emptyMap(),
    ): JsonElement {
        val url = "${NetworkConfig.baseUrl}$path"
        // The type is guessed from the file extension, and unknown extensions fall back to
        // application/octet-stream.
        val mediaType = (guessMediaType(file.name) ?: MIME_OCTET_STREAM).toMediaTypeOrNull()
        val bodyReq = file.asRequestBody(mediaType)

        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(fieldName, file.name, bodyReq)
            .build()
        // The signature covers this boundary, so it must come from the same body that is posted; a
        // newly built body would get a different boundary.
        val boundary = body.boundary

        // 上传与 JSON 业务请求一样补齐签名头
        val headers = HashMap<String, String>()
        val token = TokenManager.getAccessToken()
        // When the token is empty, no Authorization header is sent.
        if (token.isNotEmpty()) {
            headers["Authorization"] = "Bearer $token"
        }
        headers.putAll(
            SignatureUtil.buildSignHeadersForMultipart(
                pathOrUrl = path,
                method = "POST",
                boundary = boundary,
            ),
        )
        // Caller headers go in last, so an entry with the same key replaces the token or signing
        // header.
        headers.putAll(extraHeaders)

        val request = Request.Builder()
            .url(url)
            .post(body)
            .apply {
                headers.forEach { (k, v) -> header(k, v) }
            }
            .build()

        return executeForData(request, "MultipartUploader")
    }

    /**
     * STS 临时密钥直传 COS（PUT 对象）。
     */
    suspend fun uploadToCos(
        file: File,
        credential: CosStsCredential,
        contentType: String? = null,
    ): Boolean {
        val keyTime = CosV5Signer.buildKeyTime()
        val authorization = CosV5Signer.buildAuthorization(
            secretId = credential.secretId,
            secretKey = credential.secretKey,
            method = "PUT",
            host = credential.host,
            objectKey = credential.objectKey,
            keyTime = keyTime,
        )
        // An explicit contentType wins, then the extension guess, then octet-stream; the header
        // and the body use the same value.
        val mediaType = (contentType ?: guessMediaType(file.name) ?: MIME_OCTET_STREAM)
            .toMediaTypeOrNull()

        val request = Request.Builder()
            .url("https://${credential.host}/${credential.objectKey}")
            .header("Authorization", authorization)
            .header(HEADER_COS_SECURITY_TOKEN, credential.sessionToken)
            .header("Content-Type", mediaType.toString())
            .put(file.asRequestBody(mediaType))
            .build()

        // IOExceptions become ApiException with COS_UPLOAD_ERROR, but a non-2xx response returns
        // false instead of throwing.
        return withContext(Dispatchers.IO) {
            try {
                ApiClient.okHttp().newCall(request).execute().use { response ->
                    response.isSuccessful
                }
            } catch (e: IOException) {
                throw ApiException(
                    message = e.message ?: "COS 直传失败",
                    errorCode = "COS_UPLOAD_ERROR",
                )
            }
        }
    }

    /**
     * 上传场景的执行通路：检查 HTTP 状态并解析业务信封 ApiResultVO。
     */
    private suspend fun executeForData(request: Request, tag: String): JsonElement {
        // The status and body are read inside use, so the response is closed before parsing; a
        // failed read still reports the status code.
        val (httpCode, rawBody) = withContext(Dispatchers.IO) {
            val response = try {
                ApiClient.okHttp().newCall(request).execute()
            } catch (e: IOException) {
                throw ApiException(
                    message = e.message ?: "上传失败，请检查网络",
                    errorCode = "NETWORK_ERROR",
                )
            }
            try {
                response.use { resp ->
                    resp.code to (resp.body?.string().orEmpty())
                }
            } catch (e: IOException) {
                throw ApiException(
                    message = e.message?.takeIf { it.isNotBlank() }?.let { "上传响应读取失败：$it" }
                        ?: "上传响应读取失败，请稍后重试",
                    errorCode = "NETWORK_READ_ERROR",
                    httpCode = response.code,
                )
            }
        }

        // Only exactly 200 passes, so a 201 also throws, with code UPLOAD_HTTP_201.
        if (httpCode != 200) {
            throw ApiException(
                message = ApiExceptionText.of(rawBody),
                errorCode = "UPLOAD_HTTP_$httpCode",
                httpCode = httpCode,
            )
        }

        // The payload is decoded as a raw JsonElement, which leaves the shape of data to the
        // caller; any decoding exception becomes PARSE_ERROR.
        val type = ApiResultVO.serializer(JsonElement.serializer())
        val envelope = try {
            ApiClient.json.decodeFromString(type, rawBody)
        } catch (e: Exception) {
            throw ApiException(
                message = "上传响应解析失败",
                errorCode = "PARSE_ERROR",
                httpCode = httpCode,
            )
        }

        // A 200 response whose envelope has success false still fails, using the server's error
        // text or a default message.
        if (!envelope.success) {
            throw ApiException(
                message = envelope.error ?: "上传失败",
                errorCode = envelope.errorCode,
                httpCode = httpCode,
            )
        }
        // A missing data field maps to JsonNull, so the result is never null.
        return envelope.data ?: JsonNull
    }

    fun copyToCache(context: Context, uri: Uri, fileName: String): File {
        // The target is named by the caller's fileName, and outputStream truncates any existing
        // file of that name.
        val target = File(CacheManager.exportDir(context), fileName)
        // When the resolver returns null for the Uri, the upload stops with FILE_READ_ERROR before
        // anything is written.
        val stream = context.contentResolver.openInputStream(uri)
            ?: throw ApiException(
                message = "无法读取所选文件",
                errorCode = "FILE_READ_ERROR",
            )
        stream.use { input ->
            target.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        return target
    }

    private fun guessMediaType(fileName: String): String? {
        // The lowercased text after the last dot decides the type, so "photo.JPG" gives
        // image/jpeg, while a name with no dot yields "" and therefore null.
        return when (fileName.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "heic" -> "image/heic"
            else -> null
        }
    }
}
