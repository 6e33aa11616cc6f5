/*
 * Part of the stand-in server (see StubServer.kt): the user's feedback (submit, draft, list with
 * type, status and keyword, detail, update of a draft, delete). A reply from the team is the
 * stand-in's own control: [reply] in-process or POST /__stub/feedback/{id}/reply.
 */
package com.jaltara.snapwhen.stubserver

import com.jaltara.snapwhen.data.model.FeedbackListItem
import com.jaltara.snapwhen.data.model.FeedbackRecord
import com.jaltara.snapwhen.data.model.FeedbackStatus
import com.jaltara.snapwhen.data.model.FeedbackTypeConfig
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class FeedbackApi(private val server: StubServer) {
    class Feedback(val userId: Long, @Volatile var record: FeedbackRecord)

    private val ids = AtomicLong(40_000)
    val all = ConcurrentHashMap<String, Feedback>()

    fun register() {
        server.route("POST", "/api/feedback/submit") { c -> Reply.ok(create(c, FeedbackStatus.PENDING)) }
        server.route("POST", "/api/feedback/draft") { c -> Reply.ok(create(c, FeedbackStatus.DRAFT)) }
        server.route("GET", "/api/feedback/list") { c ->
            val kw = c.q("keyword")
            val mine = all.values.filter { it.userId == c.user.id }.map { it.record }.filter {
                (c.q("type") == null || it.type == c.q("type")) && (c.q("status") == null || it.status == c.q("status")) &&
                    (kw == null || it.title.contains(kw, ignoreCase = true) || it.feedbackId.equals(kw, ignoreCase = true))
            }.sortedByDescending { it.feedbackId }
            Reply.ok(server.predictions.page(c, mine) {
                StubServer.json.encodeToJsonElement(FeedbackListItem(it.feedbackId, it.title, it.type, it.status, it.reply, it.createdAt)).jsonObject
            })
        }
        server.route("GET", "/api/feedback/{id}") { c -> Reply.ok(StubServer.json.encodeToJsonElement(find(c).record)) }
        // Only a draft can be edited; a save keeps it a draft, a submit (submit=true) makes it pending.
        server.route("PUT", "/api/feedback/{id}") { c ->
            val f = find(c)
            if (f.record.status != FeedbackStatus.DRAFT) fail("已提交的反馈不能修改", "FEEDBACK_NOT_EDITABLE")
            f.record = fields(c, if (c.bool("submit") == true) FeedbackStatus.PENDING else FeedbackStatus.DRAFT, f.record)
            Reply.ok(StubServer.json.encodeToJsonElement(f.record))
        }
        server.route("DELETE", "/api/feedback/{id}") { c ->
            all.remove(find(c).record.feedbackId)
            Reply.ok(buildJsonObject { put("deleted", true) })
        }
        server.route("POST", "/__stub/feedback/{id}/reply") { c ->
            reply(c.param("id"), c.str("reply").orEmpty(), c.str("status") ?: FeedbackStatus.REPLIED)
            Reply.ok()
        }
    }

    private fun create(c: Call, status: String) = fields(c, status, FeedbackRecord(feedbackId = "FB" + ids.incrementAndGet(), createdAt = now()))
        .also { all[it.feedbackId] = Feedback(c.user.id, it) }
        .let { buildJsonObject { put("feedbackId", it.feedbackId); put("createdAt", it.createdAt) } }

    /** The body's fields on [base], checked as the form checks them (a draft only for length). */
    private fun fields(c: Call, status: String, base: FeedbackRecord): FeedbackRecord {
        val title = c.str("title")?.trim().orEmpty()
        val content = c.str("content").orEmpty()
        val type = c.str("type") ?: "feature"
        val screenshots = c.strings("screenshots")
        val contact = c.str("contact").orEmpty()
        if (FeedbackTypeConfig.All.none { it.type == type }) fail("反馈类型无效", "INVALID_PARAM")
        if (title.length > 50 || content.length > 500 || contact.length > 64 || screenshots.size > 3) fail("标题最多50字，描述最多500字，截图最多3张", "INVALID_PARAM")
        if (status != FeedbackStatus.DRAFT && title.length < 2) fail("请填写标题（至少2个字）", "INVALID_PARAM")
        if (status != FeedbackStatus.DRAFT && content.trim().length < 10) fail("描述至少输入10个字", "INVALID_PARAM")
        return base.copy(title = title, type = type, content = content, screenshots = screenshots, contact = contact, status = status)
    }

    private fun find(c: Call): Feedback =
        all[c.param("id")]?.takeIf { it.userId == c.user.id } ?: fail("反馈不存在", "FEEDBACK_NOT_FOUND")

    /** The team answers (status replied) or marks the feedback processing or resolved. */
    fun reply(feedbackId: String, reply: String, status: String = FeedbackStatus.REPLIED) {
        val f = all[feedbackId] ?: fail("反馈不存在", "FEEDBACK_NOT_FOUND", 404)
        if (status !in listOf(FeedbackStatus.PROCESSING, FeedbackStatus.REPLIED, FeedbackStatus.RESOLVED)) fail("无效的状态", "INVALID_PARAM", 400)
        f.record = f.record.copy(status = status, reply = reply.ifEmpty { f.record.reply }, replyAt = if (reply.isNotEmpty()) now() else f.record.replyAt)
    }

    private fun now() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
}
