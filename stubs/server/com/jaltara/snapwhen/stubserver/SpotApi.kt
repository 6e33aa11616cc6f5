/*
 * Part of the stand-in server (see StubServer.kt): the shooting-spot community. A user shares a
 * spot from one of their own high-score prediction records (score level excellent or good) with a
 * title, remark, 1–3 photos uploaded through /api/file/upload and the picked location; the spot's
 * city and district come from the place list nearest to it. A shared spot waits for a moderator's
 * review ([review], also POST /__stub/spot/{id}/review), which sends the SPOT_AUDIT notice; only
 * approved spots are listed by city. Sorts: recommend (likes × 10 + record score), latest, and
 * distance from the given point. Likes are kept per user.
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SpotApi(private val server: StubServer) {
    class Spot(val id: Long, val userId: Long) {
        lateinit var record: Record
        var title = ""; var remark = ""; var photoUrls = listOf<String>()
        var lat = 0.0; var lng = 0.0; var address = ""
        lateinit var city: City
        var district = ""
        val createdAt: LocalDateTime = LocalDateTime.now().withNano(0)
        /** PENDING → APPROVED / REJECTED (resubmit → PENDING) */
        @Volatile var status = "PENDING"
        @Volatile var rejectReason: String? = null
        val likes: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    }

    private val ids = AtomicLong(100)
    val spots = ConcurrentHashMap<Long, Spot>()

    fun register() {
        server.route("GET", "/api/spot/list") { c ->
            val user = c.user
            val code = c.q("cityCode") ?: fail("请选择城市", "BAD_REQUEST")
            val lat = c.qDouble("latitude"); val lng = c.qDouble("longitude")
            var list = spots.values.filter { it.status == "APPROVED" && it.city.code == code }
            c.q("predictType")?.takeIf { it != "all" }?.let { t -> list = list.filter { it.record.type == t } }
            val dist = { s: Spot -> if (lat != null && lng != null) Places.distanceMeters(lat, lng, s.lat, s.lng) else null }
            list = when {
                c.q("sortBy") == "latest" -> list.sortedByDescending { it.id }
                c.q("sortBy") == "distance" && lat != null && lng != null -> list.sortedBy { dist(it) }
                else -> list.sortedWith(compareByDescending<Spot> { it.likes.size * 10 + it.record.score }.thenByDescending { it.id })
            }
            Reply.ok(server.predictions.page(c, list) { s ->
                JsonObject(item(s, user.id) + buildJsonObject { dist(s)?.let { put("distance", it.r1()) } })
            })
        }
        server.route("GET", "/api/spot/cities") { c ->
            c.user
            Reply.ok(JsonArray(Places.cities.map { city(it) }.filter { (it["spotCount"] as JsonPrimitive).content != "0" }))
        }
        server.route("GET", "/api/spot/all-cities") { c -> c.user; Reply.ok(JsonArray(Places.cities.map { city(it) })) }
        server.route("GET", "/api/spot/high-score-records") { c ->
            val user = c.user
            Reply.ok(JsonArray(server.records.list(user).filter { level(it.score) in setOf("excellent", "good") }.map { r ->
                val shared = spots.values.firstOrNull { it.record.id == r.id }
                buildJsonObject {
                    put("recordId", r.id); put("address", r.address); put("shortAddress", r.shortAddress)
                    put("evaluateDate", r.date.toString()); put("score", r.score); put("scoreLevel", level(r.score))
                    put("bestScene", r.scene); put("longitude", r.lng); put("latitude", r.lat)
                    put("cityName", Places.nearestCity(r.lat, r.lng).name)
                    put("photoUrls", JsonArray(listOfNotNull(r.photo?.url).map { JsonPrimitive(it) }))
                    put("alreadyShared", shared != null); shared?.let { put("status", it.status) }
                    r.photo?.shootAddress?.let { put("shootAddress", it) }
                    put("predictType", r.type)
                }
            }))
        }
        server.route("POST", "/api/spot/share") { c ->
            val user = c.user
            val s = Spot(ids.incrementAndGet(), user.id)
            fill(c, s)
            spots[s.id] = s
            Reply.ok(detail(s, user.id))
        }
        server.route("GET", "/api/spot/my") { c ->
            val user = c.user
            val list = spots.values.filter { it.userId == user.id && (c.q("status") == null || it.status == c.q("status")) }
                .sortedByDescending { it.id }
            Reply.ok(server.predictions.page(c, list) { s ->
                buildJsonObject {
                    put("id", s.id); put("title", s.title); put("coverUrl", s.photoUrls.first())
                    put("photoUrls", JsonArray(s.photoUrls.map { JsonPrimitive(it) }))
                    put("status", s.status); put("statusText", statusText(s.status)); s.rejectReason?.let { put("rejectReason", it) }
                    put("likeCount", s.likes.size); put("liked", user.id in s.likes)
                    put("editable", s.status == "REJECTED"); put("deletable", true); put("createdAt", time(s.createdAt))
                }
            })
        }
        server.route("PUT", "/api/spot/{id}/resubmit") { c ->
            val user = c.user
            val s = own(c)
            if (s.status != "REJECTED") fail("当前状态不可修改", "SPOT_NOT_EDITABLE")
            fill(c, s)
            s.status = "PENDING"; s.rejectReason = null
            Reply.ok(detail(s, user.id))
        }
        server.route("GET", "/api/spot/{id}") { c -> Reply.ok(detail(visible(c), c.user.id)) }
        server.route("DELETE", "/api/spot/{id}") { c -> spots.remove(own(c).id); Reply.ok() }
        server.route("POST", "/api/spot/{id}/like") { c -> like(c, true) }
        server.route("DELETE", "/api/spot/{id}/like") { c -> like(c, false) }
        server.route("POST", "/__stub/spot/{id}/review") { c ->
            val s = review(c.param("id").toLong(), c.bool("approve") ?: true, c.str("reason"))
            Reply.ok(buildJsonObject { put("id", s.id); put("status", s.status) })
        }
    }

    /** The moderator's decision on a shared spot; the sharer gets the SPOT_AUDIT notice. */
    fun review(id: Long, approve: Boolean, reason: String? = null): Spot {
        val s = spots[id] ?: fail("机位不存在", "SPOT_NOT_FOUND")
        s.status = if (approve) "APPROVED" else "REJECTED"
        s.rejectReason = if (approve) null else reason ?: "内容不符合分享规范"
        if (approve) server.notices.notify(s.userId, "机位审核通过", "你分享的机位「${s.title}」已通过审核，现已公开展示。", bizType = "SPOT_AUDIT", bizId = s.id.toString())
        else server.notices.notify(s.userId, "机位审核未通过", "你分享的机位「${s.title}」未通过审核：${s.rejectReason}。可修改后重新提交。", bizType = "SPOT_AUDIT", bizId = s.id.toString())
        return s
    }

    /** Checks a share or resubmit request and writes it into [s]. */
    private fun fill(c: Call, s: Spot) {
        val user = c.user
        val record = server.records.of(user, c.need("sourceRecordId"))
        if (level(record.score) !in setOf("excellent", "good")) fail("仅高分记录可分享机位", "RECORD_NOT_ELIGIBLE")
        if (spots.values.any { it.record.id == record.id && it.id != s.id }) fail("该记录已分享过", "ALREADY_SHARED")
        val title = c.str("title")?.trim().orEmpty()
        if (title.isEmpty()) fail("请填写机位名称", "BAD_REQUEST")
        if (title.length > 20) fail("机位名称不超过20字", "BAD_REQUEST")
        val remark = c.str("remark").orEmpty()
        if (remark.length !in 10..200) fail("备注需10-200字", "BAD_REQUEST")
        val photos = c.strings("photoUrls")
        if (photos.size !in 1..3) fail("请上传1-3张实拍照片", "BAD_REQUEST")
        if (photos.any { !it.startsWith("${server.baseUrl}/api/file/serve/spot_photo_") }) fail("照片需通过上传接口提交", "BAD_REQUEST")
        val lat = c.double("latitude") ?: 0.0; val lng = c.double("longitude") ?: 0.0
        if (lat == 0.0 || lng == 0.0 || c.str("address").isNullOrBlank()) fail("请先选择机位位置", "BAD_REQUEST")
        s.record = record; s.title = title; s.remark = remark; s.photoUrls = photos
        s.lat = lat; s.lng = lng; s.address = c.need("address")
        s.city = Places.nearestCity(lat, lng)
        s.district = Places.places.filter { it.city == s.city }.minByOrNull { Places.distanceMeters(lat, lng, it.lat, it.lng) }?.district.orEmpty()
    }

    private fun like(c: Call, on: Boolean): Reply {
        val user = c.user
        val s = visible(c)
        if (on) s.likes += user.id else s.likes -= user.id
        return Reply.ok(buildJsonObject { put("liked", on); put("likeCount", s.likes.size) })
    }

    /** The spot when the user may see it: approved, or their own. */
    private fun visible(c: Call): Spot =
        spots[c.param("id").toLongOrNull()]?.takeIf { it.status == "APPROVED" || it.userId == c.user.id }
            ?: fail("机位不存在或已下架", "SPOT_NOT_FOUND")

    private fun own(c: Call): Spot =
        spots[c.param("id").toLongOrNull()]?.takeIf { it.userId == c.user.id } ?: fail("机位不存在", "SPOT_NOT_FOUND")

    private fun city(city: City) = buildJsonObject {
        put("cityCode", city.code); put("cityName", city.name); put("letter", city.letter)
        put("spotCount", spots.values.count { it.status == "APPROVED" && it.city == city })
    }

    /** SpotShareItem */
    private fun item(s: Spot, viewer: Long): JsonObject {
        val owner = server.auth.accounts[s.userId]
        return buildJsonObject {
            put("id", s.id); put("userId", s.userId.toString()); put("nickname", owner?.nickname ?: "")
            put("avatarUrl", owner?.avatarUrl ?: ""); put("sourceRecordId", s.record.id); put("predictType", s.record.type)
            put("title", s.title); put("coverUrl", s.photoUrls.first()); put("photoUrls", JsonArray(s.photoUrls.map { JsonPrimitive(it) }))
            put("longitude", s.lng); put("latitude", s.lat); put("address", s.address)
            put("cityCode", s.city.code); put("cityName", s.city.name); put("districtName", s.district)
            put("score", s.record.score); put("scoreLevel", level(s.record.score))
            put("likeCount", s.likes.size); put("liked", viewer in s.likes); put("status", s.status)
            put("createdAt", time(s.createdAt))
        }
    }

    /** SpotShareDetail */
    private fun detail(s: Spot, viewer: Long): JsonObject = JsonObject(item(s, viewer) + buildJsonObject {
        put("remark", s.remark); put("isOwner", s.userId == viewer); put("editable", s.userId == viewer && s.status == "REJECTED")
        s.rejectReason?.let { put("rejectReason", it) }
        ((s.record.result["sceneFitness"] as? JsonObject)?.get("bestSceneName")).asString()?.let {
            put("suitableScenes", JsonArray(listOf(JsonPrimitive(it)))); put("recordPrimarySceneName", it)
        }
        put("recordEvaluateDate", s.record.date.toString()); put("recordAddress", s.record.address)
        put("recordBestScene", s.record.scene); put("recordCityName", Places.nearestCity(s.record.lat, s.record.lng).name)
        put("recordPhotoUrls", JsonArray(listOfNotNull(s.record.photo?.url).map { JsonPrimitive(it) }))
    })

    private fun level(score: Double) = when {
        score >= 76 -> "excellent"
        score >= 56 -> "good"
        score >= 31 -> "fair"
        else -> "poor"
    }

    private fun statusText(status: String) = when (status) {
        "APPROVED" -> "展示中"; "PENDING" -> "审核中"; "REJECTED" -> "未通过"; else -> "已下架"
    }

    private fun time(t: LocalDateTime) = t.toString().replace('T', ' ')
}
