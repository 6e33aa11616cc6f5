/*
 * Part of the stand-in server (see StubServer.kt): the app update check. A version is offered only
 * after it is published (the control call POST /__stub/update, or publish() in-process); its
 * package is a real file served back with its real size and SHA-256.
 */
package com.jaltara.snapwhen.stubserver

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UpdateApi(private val server: StubServer) {
    class Release(
        val versionCode: Int, val versionName: String, val changelog: String, val force: Boolean,
        val url: String, val size: Long, val sha256: String,
    )

    @Volatile var latest: Release? = null
        private set

    fun register() {
        server.route("GET", "/app/update/check") { c ->
            val current = c.qInt("versionCode", 0)
            val r = latest?.takeIf { it.versionCode > current && c.q("platform") == "android" }
            Reply.ok(buildJsonObject {
                put("hasUpdate", r != null)
                if (r != null) {
                    put("latestVersion", r.versionName); put("latestVersionCode", r.versionCode)
                    put("downloadUrl", r.url); put("sha256", r.sha256); put("fileSizeBytes", r.size)
                    put("changelog", r.changelog); put("forceUpdate", r.force)
                    put("downloadPageUrl", "${server.baseUrl}/download")
                }
            })
        }
        server.route("GET", "/download") {
            val r = latest
            val html = if (r == null) "<p>暂无新版本</p>" else "<a href=\"${r.url}\">Snapwhen ${r.versionName}</a>"
            Reply.Bytes(200, "text/html; charset=utf-8", html.toByteArray())
        }
        server.route("POST", "/__stub/update") { c ->
            val r = publish(
                c.long("versionCode")?.toInt() ?: fail("缺少 versionCode", "BAD_REQUEST", 400),
                c.str("versionName") ?: "1.0.${c.long("versionCode")}",
                c.str("changelog") ?: "",
                c.bool("forceUpdate") ?: false,
                c.str("announcedSha256"),
            )
            Reply.ok(buildJsonObject { put("downloadUrl", r.url); put("sha256", r.sha256) })
        }
    }

    /**
     * Builds and offers a package for [versionCode]. [announcedSha256] replaces the real digest in
     * the check's answer (to see the client refuse a package that does not match).
     */
    fun publish(versionCode: Int, versionName: String, changelog: String, force: Boolean = false, announcedSha256: String? = null): Release {
        val bytes = ByteArrayOutputStream().also { bos ->
            ZipOutputStream(bos).use { zip ->
                zip.putNextEntry(ZipEntry("release.txt"))
                zip.write("Snapwhen $versionName ($versionCode)\n$changelog\n".toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        val url = server.files.store(bytes, "snapwhen-$versionCode", "release.apk")
        return Release(versionCode, versionName, changelog, force, url, bytes.size.toLong(), announcedSha256 ?: sha)
            .also { latest = it }
    }
}
