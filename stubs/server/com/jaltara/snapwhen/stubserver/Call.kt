/*
 * Part of the stand-in server (see StubServer.kt): one request, with its path parameters, query,
 * JSON or multipart body, and the signed-in user its bearer token names.
 */
package com.jaltara.snapwhen.stubserver

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class Call(val server: StubServer, private val ex: HttpExchange, val params: Map<String, String>) {
    val method: String = ex.requestMethod
    val bodyBytes: ByteArray by lazy { ex.requestBody.readBytes() }

    val query: Map<String, String> by lazy {
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    /** The JSON body; an empty body reads as {}. */
    val body: JsonObject by lazy {
        val text = bodyBytes.toString(Charsets.UTF_8)
        if (text.isBlank()) JsonObject(emptyMap())
        else StubServer.json.parseToJsonElement(text) as? JsonObject ?: fail("请求格式错误", "BAD_REQUEST", 400)
    }

    fun str(key: String): String? = body[key].asString()
    fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: fail("缺少参数 $key", "BAD_REQUEST", 400)
    fun long(key: String): Long? = (body[key] as? JsonPrimitive)?.longOrNull
    fun double(key: String): Double? = (body[key] as? JsonPrimitive)?.doubleOrNull
    fun bool(key: String): Boolean? = (body[key] as? JsonPrimitive)?.booleanOrNull
    fun strings(key: String): List<String> = (body[key] as? JsonArray)?.mapNotNull { it.asString() }.orEmpty()

    fun q(key: String): String? = query[key]?.takeIf { it.isNotEmpty() }
    fun qInt(key: String, default: Int): Int = query[key]?.toIntOrNull() ?: default
    fun qDouble(key: String): Double? = query[key]?.toDoubleOrNull()
    fun param(key: String): String = params.getValue(key)

    /** The user behind the bearer token; 401 when it is missing, bad, expired or revoked. */
    val user: Account by lazy { server.auth.userOf(bearer()) ?: fail("登录已过期，请重新登录", "AUTH_EXPIRED", 401) }
    /** The user when a valid token is sent, else null (guest-allowed calls). */
    val userOrNull: Account? by lazy { server.auth.userOf(bearer()) }

    fun bearer(): String? = header("Authorization")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }

    /** multipart/form-data parts by field name. */
    val parts: Map<String, Part> by lazy { Multipart.parse(header("Content-Type").orEmpty(), bodyBytes) }
}

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = bytes.toString(Charsets.UTF_8)
}

fun JsonElement?.asString(): String? = when (this) {
    null, is JsonNull -> null
    is JsonPrimitive -> content
    else -> toString()
}

object Multipart {
    fun parse(contentType: String, body: ByteArray): Map<String, Part> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
            ?: fail("请求格式错误", "BAD_REQUEST", 400)
        val delimiter = "--$boundary".toByteArray()
        val out = LinkedHashMap<String, Part>()
        var pos = indexOf(body, delimiter, 0)
        while (pos >= 0) {
            var start = pos + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            start += 2 // CRLF after the delimiter
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headerEnd < 0) break
            val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
            val next = indexOf(body, delimiter, headerEnd + 4)
            if (next < 0) break
            val content = body.copyOfRange(headerEnd + 4, next - 2) // drop the CRLF before the delimiter
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            val name = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            if (name != null) out[name] = Part(name, fileName, type, content)
            pos = next
        }
        return out
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
