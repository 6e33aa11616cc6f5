/*
 * Part of the stand-in server (see StubServer.kt): file uploads (feedback screenshots, complaint
 * evidence, spot photos, avatars) stored in the server's data folder and served back by URL.
 */
package com.jaltara.snapwhen.stubserver

import java.io.File
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class FileApi(private val server: StubServer) {
    private val dir get() = File(server.dataDir, "files").apply { mkdirs() }

    fun register() {
        server.route("POST", "/api/file/upload") { c ->
            c.user
            val part = c.parts["file"] ?: fail("缺少文件", "BAD_REQUEST", 400)
            val biz = c.parts["bizType"]?.text ?: fail("缺少 bizType", "BAD_REQUEST", 400)
            if (biz !in setOf("feedback_screenshot", "complaint_evidence", "spot_photo")) fail("不支持的 bizType", "BAD_REQUEST", 400)
            Reply.ok(buildJsonObject { put("accessUrl", store(part, biz)) })
        }
        // Fetched by the image loader with no headers; any query string is ignored.
        server.route("GET", "/api/file/serve/**") { c ->
            val f = File(dir, c.param("**").substringAfterLast('/'))
            if (!f.isFile) fail("文件不存在", "NOT_FOUND", 404)
            Reply.Bytes(200, contentType(f.name), f.readBytes())
        }
    }

    /** Stores the part under a new name and returns the URL it is served at. */
    fun store(part: Part, prefix: String): String = store(part.bytes, prefix, part.fileName.orEmpty())

    fun store(bytes: ByteArray, prefix: String, fileName: String): String {
        val ext = fileName.substringAfterLast('.', "bin").lowercase().take(5)
        val name = "${prefix}_${UUID.randomUUID().toString().take(8)}.$ext"
        File(dir, name).writeBytes(bytes)
        return "${server.baseUrl}/api/file/serve/$name"
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "webp" -> "image/webp"
        "apk" -> "application/vnd.android.package-archive"
        else -> "application/octet-stream"
    }
}
