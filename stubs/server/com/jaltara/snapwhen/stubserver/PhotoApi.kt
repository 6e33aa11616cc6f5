/*
 * Part of the stand-in server (see StubServer.kt): the user's photos, the photos of their prediction
 * records (uploaded through PredictionApi.kt), newest record first, and photo delete by file id. A
 * photo of an archived record stays locked, as on the record's own photo delete.
 */
package com.jaltara.snapwhen.stubserver

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PhotoApi(private val server: StubServer) {

    fun register() {
        server.route("GET", "/api/user/photos") { c ->
            Reply.ok(server.predictions.page(c, server.records.list(c.user).filter { it.photo != null }) { r ->
                val p = r.photo!!
                buildJsonObject {
                    put("fileId", p.fileId); put("url", p.url); put("thumbnailUrl", p.url); put("recordId", r.id)
                    put("address", r.address); put("shootDate", p.shootDate); put("score", p.actualScore)
                }
            })
        }
        server.route("DELETE", "/api/user/photos/{fileId}") { c ->
            val r = server.records.list(c.user).firstOrNull { it.photo?.fileId == c.param("fileId") }
                ?: fail("照片不存在", "PHOTO_NOT_FOUND")
            if (r.status == "archived") fail("已归档的照片不能删除，请先移出追光档案", "PHOTO_LOCKED")
            r.photo = null; r.adviceBlocks = null; r.status = "created"
            Reply.ok()
        }
    }
}
