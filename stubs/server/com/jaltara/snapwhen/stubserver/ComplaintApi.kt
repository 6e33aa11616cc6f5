/*
 * Part of the stand-in server (see StubServer.kt): complaints about shared content (targetType
 * SPOT_SHARE, a spot id) and the appeals the content's owner files against a disposal. What a
 * moderator does is the stand-in's own control: [handle] a complaint (with a disposal) and [decide]
 * an appeal, in-process or as POST /__stub/complaint/{id}/handle and /__stub/appeal/{id}/decide;
 * each sends the notice the app shows (COMPLAINT_RESULT to the complainant, CONTENT_DISPOSAL to the
 * content's owner, APPEAL_RESULT to the appellant).
 */
package com.jaltara.snapwhen.stubserver

import com.jaltara.snapwhen.data.model.AppealItem
import com.jaltara.snapwhen.data.model.COMPLAINT_REASON_OPTIONS
import com.jaltara.snapwhen.data.model.ComplaintItem
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class ComplaintApi(private val server: StubServer) {
    /** What the store knows of a complaint's target: its title and its owner. */
    class Target(val title: String, val ownerId: Long, val ownerNickname: String = "")

    class Complaint(val userId: Long, val ownerId: Long?, @Volatile var item: ComplaintItem)
    class Appeal(val userId: Long, @Volatile var item: AppealItem)

    /**
     * Looks a target up by type and id (the spot store plugs in here). The store takes the id as
     * given: an unknown target gets no snapshot and no owner, so a disposal on it notifies nobody.
     */
    @Volatile var targetOf: (type: String, id: String) -> Target? = { _, _ -> null }

    private val ids = AtomicLong(20_000)
    val complaints = ConcurrentHashMap<String, Complaint>()
    val appeals = ConcurrentHashMap<String, Appeal>()

    fun register() {
        server.route("POST", "/api/complaint/submit") { c ->
            val user = c.user
            val type = c.need("targetType")
            val targetId = c.need("targetId")
            val reason = c.need("reasonType")
            val content = c.str("content")?.trim().orEmpty()
            val evidence = c.strings("evidence")
            if (type != "SPOT_SHARE") fail("不支持的举报对象", "INVALID_PARAM")
            if (COMPLAINT_REASON_OPTIONS.none { it.first == reason }) fail("举报类型无效", "INVALID_PARAM")
            if (reason == "OTHER" && content.length < 10) fail("选择「其他」时请填写不少于10字的举报描述", "INVALID_PARAM")
            if (content.length > 500 || evidence.size > 3) fail("举报描述最多500字，截图最多3张", "INVALID_PARAM")
            if (hasOpen(user.id, type, targetId)) fail("您已举报过该内容，请等待处理结果", "COMPLAINT_DUPLICATE")
            val target = targetOf(type, targetId)
            val item = ComplaintItem(
                complaintId = "CP" + ids.incrementAndGet(), targetType = type, targetId = targetId, reasonType = reason,
                content = content, evidence = evidence, status = "pending", source = c.str("source"), createdAt = now(),
                targetSnapshot = target?.let { buildJsonObject { put("title", it.title); put("nickname", it.ownerNickname) } },
            )
            complaints[item.complaintId] = Complaint(user.id, target?.ownerId, item)
            Reply.ok(buildJsonObject { put("complaintId", item.complaintId) })
        }
        server.route("GET", "/api/complaint/list") { c ->
            val mine = complaints.values.filter { it.userId == c.user.id }.map { it.item }.sortedByDescending { it.complaintId }
            Reply.ok(server.predictions.page(c, mine) { StubServer.json.encodeToJsonElement(it).jsonObject })
        }
        server.route("GET", "/api/complaint/check") { c ->
            Reply.ok(buildJsonObject { put("hasOpen", hasOpen(c.user.id, c.q("targetType").orEmpty(), c.q("targetId").orEmpty())) })
        }
        // The complainant and the content's owner may read a complaint.
        server.route("GET", "/api/complaint/{id}") { c ->
            val k = complaints[c.param("id")]?.takeIf { c.user.id == it.userId || c.user.id == it.ownerId }
                ?: fail("举报不存在", "COMPLAINT_NOT_FOUND")
            Reply.ok(StubServer.json.encodeToJsonElement(k.item))
        }

        server.route("POST", "/api/appeal/submit") { c ->
            val user = c.user
            val k = complaints[c.need("complaintId")] ?: fail("举报不存在", "COMPLAINT_NOT_FOUND")
            val content = c.str("content")?.trim().orEmpty()
            val evidence = c.strings("evidence")
            if (k.ownerId != user.id) fail("只有被处置内容的发布者可以申诉", "APPEAL_FORBIDDEN")
            if (k.item.status != "resolved" || k.item.disposal.isNullOrEmpty()) fail("该举报未作处置，无需申诉", "APPEAL_NOT_APPLICABLE")
            val earlier = appeals.values.firstOrNull { it.item.complaintId == k.item.complaintId }?.item
            if (earlier != null && earlier.status in OPEN_APPEAL) fail("该举报已有进行中的申诉", "APPEAL_DUPLICATE")
            if (earlier != null) fail("该处置已复核，不能再次申诉", "APPEAL_NOT_APPLICABLE")
            if (content.length !in 10..500 || evidence.size > 3) fail("申诉理由需10-500字，截图最多3张", "INVALID_PARAM")
            val item = AppealItem(
                appealId = "AP" + ids.incrementAndGet(), complaintId = k.item.complaintId, content = content, evidence = evidence,
                status = "pending", createdAt = now(), expectHandleAt = now(LocalDateTime.now().plusDays(3)),
                disposalSnapshot = buildJsonObject {
                    put("disposal", k.item.disposal); put("handleResult", k.item.handleResult); put("handledAt", k.item.handledAt)
                },
            )
            appeals[item.appealId] = Appeal(user.id, item)
            Reply.ok(buildJsonObject { put("appealId", item.appealId) })
        }
        server.route("GET", "/api/appeal/list") { c ->
            val mine = appeals.values.filter { it.userId == c.user.id }.map { it.item }.sortedByDescending { it.appealId }
            Reply.ok(server.predictions.page(c, mine) { StubServer.json.encodeToJsonElement(it).jsonObject })
        }
        server.route("GET", "/api/appeal/{id}") { c ->
            val a = appeals[c.param("id")]?.takeIf { it.userId == c.user.id } ?: fail("申诉不存在", "APPEAL_NOT_FOUND")
            Reply.ok(StubServer.json.encodeToJsonElement(a.item))
        }

        server.route("POST", "/__stub/complaint/{id}/handle") { c ->
            handle(c.param("id"), c.need("status"), c.str("disposal"), c.str("handleResult"))
            Reply.ok()
        }
        server.route("POST", "/__stub/appeal/{id}/decide") { c ->
            decide(c.param("id"), c.need("status"), c.str("handleResult"))
            Reply.ok()
        }
    }

    private fun hasOpen(userId: Long, type: String, targetId: String) = complaints.values.any {
        it.userId == userId && it.item.targetType == type && it.item.targetId == targetId && it.item.status in OPEN_COMPLAINT
    }

    /**
     * A moderator handles a complaint: processing, resolved (with a [disposal] such as
     * CONTENT_HIDDEN or ACCOUNT_BAN_7D) or rejected. A final status notifies the complainant; a
     * disposal also notifies the content's owner, when the target is known.
     */
    fun handle(complaintId: String, status: String, disposal: String? = null, handleResult: String? = null) {
        val k = complaints[complaintId] ?: fail("举报不存在", "COMPLAINT_NOT_FOUND", 404)
        if (status !in OPEN_COMPLAINT + FINAL_COMPLAINT) fail("无效的状态", "INVALID_PARAM", 400)
        val final = status in FINAL_COMPLAINT
        k.item = k.item.copy(
            status = status, disposal = disposal.takeIf { status == "resolved" }, handleResult = handleResult,
            handledAt = if (final) now() else null,
        )
        if (!final) return
        val title = k.item.targetSnapshot?.get("title").asString().orEmpty().ifEmpty { "举报 $complaintId" }
        server.notices.notify(
            k.userId, "举报处理结果", "你对「$title」的举报${if (status == "resolved") "已处理" else "不予受理"}。${handleResult.orEmpty()}",
            bizType = "COMPLAINT_RESULT", bizId = complaintId,
        )
        if (k.item.disposal != null && k.ownerId != null) server.notices.notify(
            k.ownerId, "内容处置通知", "你发布的「$title」经举报核实已被处置（${k.item.disposal}）。${handleResult.orEmpty()}如有异议，可申请申诉。",
            bizType = "CONTENT_DISPOSAL", bizId = complaintId,
        )
    }

    /** A moderator decides an appeal: reviewing, upheld or dismissed; a decision notifies the appellant. */
    fun decide(appealId: String, status: String, handleResult: String? = null) {
        val a = appeals[appealId] ?: fail("申诉不存在", "APPEAL_NOT_FOUND", 404)
        if (status !in OPEN_APPEAL + listOf("upheld", "dismissed")) fail("无效的状态", "INVALID_PARAM", 400)
        val final = status !in OPEN_APPEAL
        a.item = a.item.copy(status = status, handleResult = handleResult, handledAt = if (final) now() else null)
        if (final) server.notices.notify(
            a.userId, "申诉复核结果", "你的申诉${if (status == "upheld") "成立" else "不成立"}。${handleResult.orEmpty()}",
            bizType = "APPEAL_RESULT", bizId = appealId,
        )
    }

    private fun now(t: LocalDateTime = LocalDateTime.now()) = t.withNano(0).toString().replace('T', ' ')

    private companion object {
        val OPEN_COMPLAINT = listOf("pending", "processing")
        val FINAL_COMPLAINT = listOf("resolved", "rejected")
        val OPEN_APPEAL = listOf("pending", "reviewing")
    }
}
