/*
 * Part of the stand-in server (see StubServer.kt): the message center. Notices are created by the
 * other areas' events through [notify] (a system notice on account creation, spot audits, complaint
 * and appeal results, content disposals) and by POST /api/notice/publish; each user keeps their
 * own read state.
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class NoticeApi(private val server: StubServer) {
    class Notice(
        val id: String, val userId: Long, val title: String, val content: String, val type: String,
        val source: String, val bizType: String?, val bizId: String?,
    ) {
        val publishedAt: String = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        @Volatile var read = false
    }

    private val ids = AtomicLong(500)
    private val notices = ConcurrentHashMap<Long, CopyOnWriteArrayList<Notice>>()

    /** Sends a notice to one user; newest first in their list. */
    fun notify(userId: Long, title: String, content: String, type: String = "system", bizType: String? = null, bizId: String? = null): Notice {
        val n = Notice("N" + ids.incrementAndGet(), userId, title, content, type, "system", bizType, bizId)
        notices.getOrPut(userId) { CopyOnWriteArrayList() }.add(0, n)
        return n
    }

    fun of(userId: Long): List<Notice> = notices[userId].orEmpty()

    fun register() {
        server.route("GET", "/api/notice/list") { c ->
            val all = of(c.user.id).filter { c.q("onlyUnread") != "true" || !it.read }
            Reply.ok(server.predictions.page(c, all) { n ->
                buildJsonObject {
                    put("noticeId", n.id); put("title", n.title); put("type", n.type)
                    put("contentPreview", n.content.take(60)); put("publishedAt", n.publishedAt); put("isRead", if (n.read) 1 else 0)
                }
            })
        }
        server.route("GET", "/api/notice/stats") { c ->
            val all = of(c.user.id)
            Reply.ok(buildJsonObject { put("unreadCount", all.count { !it.read }); put("totalCount", all.size) })
        }
        server.route("PUT", "/api/notice/read-all") { c ->
            val unread = of(c.user.id).filter { !it.read }
            unread.forEach { it.read = true }
            Reply.ok(JsonPrimitive(unread.size))
        }
        server.route("DELETE", "/api/notice/batch") { c ->
            val ids = c.strings("noticeIds").toSet()
            val list = notices[c.user.id] ?: return@route Reply.ok(JsonPrimitive(0))
            val gone = list.filter { it.id in ids }
            list.removeAll(gone.toSet())
            Reply.ok(JsonPrimitive(gone.size))
        }
        server.route("POST", "/api/notice/publish") { c ->
            val user = c.user
            val title = c.need("title")
            val targets = if (c.str("targetAudience") == "self") listOf(user.id) else server.auth.accounts.keys.toList()
            val sent = targets.map { notify(it, title, c.need("content"), c.str("type") ?: "system") }
            Reply.ok(buildJsonObject {
                put("noticeId", sent.firstOrNull()?.id ?: ""); put("deliveredCount", sent.size)
                put("publishedAt", sent.firstOrNull()?.publishedAt ?: "")
            })
        }
        server.route("GET", "/api/notice/{id}") { c -> Reply.ok(detail(find(c))) }
        server.route("PUT", "/api/notice/{id}/read") { c -> find(c).read = true; Reply.ok() }
    }

    private fun find(c: Call): Notice = of(c.user.id).firstOrNull { it.id == c.param("id") } ?: fail("通知不存在", "NOTICE_NOT_FOUND")

    private fun detail(n: Notice): JsonObject = buildJsonObject {
        put("noticeId", n.id); put("title", n.title); put("content", n.content); put("type", n.type)
        put("createdByNickname", "Snapwhen"); put("createdBySource", n.source); put("publishedAt", n.publishedAt)
        put("isRead", if (n.read) 1 else 0)
        n.bizType?.let { put("bizType", it) }; n.bizId?.let { put("bizId", it) }
    }
}
