/*
 * Turns an HTTP error body into a user-facing message. It returns a non-blank primitive "error"
 * field of a JSON object, or else a fixed fallback.
 */
package com.jaltara.snapwhen.data.net

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** 从 HTTP 错误体中提取后端字段 [error]。 */
object ApiExceptionText {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun of(text: String): String {
        if (text.isBlank()) return "AI 建议生成失败，请稍后重试"
        return try {
            // Non-object JSON, a missing or non-primitive error, or unparseable text all give the
            // fallback.
            val el = json.parseToJsonElement(text)
            ((el as? JsonObject)?.get("error") as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
                ?: "AI 建议生成失败，请稍后重试"
        } catch (_: Exception) {
            "AI 建议生成失败，请稍后重试"
        }
    }
}
