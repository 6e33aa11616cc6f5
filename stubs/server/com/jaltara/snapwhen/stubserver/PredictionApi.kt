/*
 * Part of the stand-in server (see StubServer.kt): the user's prediction records. The list with
 * its filters and paging, detail, delete and batch delete; the photo flow (an STS credential, the
 * object-storage PUT to CosServer, then the photo record with its EXIF check and a compare report
 * computed from the record's predicted score and the photo, see PhotoCheck.kt); replace and delete
 * photo; lightweight feedback; archive and unarchive; the photo AI advice stream and its cached GET.
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDateTime
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put

class PredictionApi(private val server: StubServer) {
    private val records get() = server.records
    val cos = CosServer().also { it.start() }
    private val stsObjects = java.util.concurrent.ConcurrentHashMap<String, String>() // objectKey -> recordId
    val maxPhotoUploads = 3

    fun register() {
        server.route("GET", "/api/user/predictions") { c -> Reply.ok(page(c, filtered(c)) { item(it) }) }
        server.route("DELETE", "/api/user/predictions") { c ->
            val ids = c.strings("recordIds")
            if (ids.isEmpty()) fail("请选择要删除的记录", "BAD_REQUEST")
            ids.forEach { records.of(c.user, it) }
            ids.forEach { records.remove(it) }
            Reply.ok()
        }
        server.route("GET", "/api/user/predictions/{id}") { c -> Reply.ok(detail(records.of(c.user, c.param("id")))) }
        server.route("DELETE", "/api/user/predictions/{id}") { c ->
            records.remove(records.of(c.user, c.param("id")).id)
            Reply.ok()
        }
        server.route("GET", "/api/user/predictions/{id}/photo/sts") { c ->
            val r = records.of(c.user, c.param("id"))
            if (r.status == "archived") fail("已归档的记录不能上传照片", "PHOTO_LOCKED")
            if (r.photoUploadCount >= maxPhotoUploads) fail("每条预测最多上传 $maxPhotoUploads 次照片", "PHOTO_LIMIT")
            val key = "predictions/${r.id}/${UUID.randomUUID().toString().take(8)}.jpg"
            val token = UUID.randomUUID().toString().replace("-", "")
            val ttl = 15 * 60_000L
            cos.grant(token, key, ttl)
            stsObjects[key] = r.id
            Reply.ok(buildJsonObject {
                put("secretId", "STUB" + UUID.randomUUID().toString().take(12).uppercase())
                put("secretKey", UUID.randomUUID().toString().replace("-", ""))
                put("sessionToken", token)
                put("expireTime", (System.currentTimeMillis() + ttl) / 1000)
                put("bucket", "snapwhen-photos"); put("region", "stub-local"); put("objectKey", key)
                put("cosEndpoint", cos.endpoint); put("maxFileSize", 10 * 1024 * 1024)
                put("accessUrl", "${cos.endpoint}/$key")
            })
        }
        server.route("POST", "/api/user/predictions/{id}/photo") { c -> Reply.ok(completePhoto(c)) }
        server.route("DELETE", "/api/user/predictions/{id}/photo") { c ->
            val r = records.of(c.user, c.param("id"))
            if (r.status == "archived") fail("已归档的记录不能删除照片", "PHOTO_LOCKED")
            r.photo ?: fail("该记录没有照片", "NO_PHOTO")
            r.photo = null; r.adviceBlocks = null; r.status = "created"
            Reply.ok()
        }
        server.route("PUT", "/api/user/predictions/{id}/feedback") { c ->
            val r = records.of(c.user, c.param("id"))
            c.long("sentiment")?.let { r.sentiment = it.toInt() }
            c.str("issueTags")?.let { r.issueTags = it }
            c.str("description")?.let { r.feedbackDescription = it }
            Reply.ok()
        }
        server.route("POST", "/api/user/predictions/{id}/archive") { c ->
            val r = records.of(c.user, c.param("id"))
            r.photo ?: fail("请先上传实拍照片再归档", "NO_PHOTO")
            r.status = "archived"; r.archivedAt = LocalDateTime.now().withNano(0)
            Reply.ok()
        }
        server.route("POST", "/api/user/predictions/{id}/unarchive") { c ->
            val r = records.of(c.user, c.param("id"))
            if (r.status != "archived") fail("该记录未归档", "NOT_ARCHIVED")
            r.status = if (r.adviceBlocks != null) "ai_advised" else "photo_uploaded"; r.archivedAt = null
            Reply.ok()
        }
        for (type in listOf("sunset", "sunrise")) {
            server.route("POST", "/$type/prediction/{id}/ai-advice") { c -> photoAdviceStream(records.of(c.user, c.param("id"))) }
            server.route("GET", "/$type/prediction/{id}/ai-advice") { c -> Reply.ok(adviceResult(records.of(c.user, c.param("id")))) }
        }
    }

    // ---------------------------------------------------------------- list and detail

    private fun filtered(c: Call): List<Record> {
        var list = records.list(c.user)
        c.q("predictType")?.takeIf { it != "all" }?.let { t -> list = list.filter { it.type == t } }
        c.q("status")?.let { s -> val set = s.split(','); list = list.filter { it.status in set } }
        c.q("scene")?.let { s -> list = list.filter { it.scene == s } }
        c.q("startDate")?.let { d -> list = list.filter { it.date.toString() >= d } }
        c.q("endDate")?.let { d -> list = list.filter { it.date.toString() <= d } }
        c.qDouble("minScore")?.let { m -> list = list.filter { it.score >= m } }
        c.qDouble("maxScore")?.let { m -> list = list.filter { it.score <= m } }
        c.q("location")?.let { l -> list = list.filter { it.address.contains(l) } }
        if (c.q("sort") == "asc") list = list.reversed()
        return list
    }

    fun item(r: Record) = buildJsonObject {
        put("recordId", r.id); put("address", r.address); put("shortAddress", r.shortAddress)
        put("evaluateDate", r.date.toString()); put("score", r.score); put("status", r.status)
        put("bestScene", r.scene); put("primaryScene", r.scene)
        ((r.result["sceneFitness"] as? JsonObject)?.get("bestSceneName")).asString()?.let { put("primarySceneName", it) }
        r.photo?.let { put("actualScene", it.actualScene); put("actualScore", it.actualScore) }
        put("photoUploaded", r.photo != null); put("canUploadPhoto", canUpload(r))
        put("feedbackStatus", if (r.sentiment != null) "submitted" else "none")
        put("predictType", r.type)
    }

    private fun canUpload(r: Record) = r.status != "archived" && r.photoUploadCount < maxPhotoUploads

    fun detail(r: Record): JsonObject = buildJsonObject {
        put("recordId", r.id); put("address", r.address); put("latitude", r.lat); put("longitude", r.lng)
        put("evaluateDate", r.date.toString()); put("score", r.score); put("status", r.status); put("sceneTag", r.scene)
        put("predictType", r.type)
        put(if (r.type == "sunrise") "sunriseEvaluateResult" else "evaluateResult", r.result)
        r.result["sceneFitness"]?.let { put("sceneFitness", it) }
        r.photo?.let { p ->
            put("photos", buildJsonArray {
                add(buildJsonObject {
                    put("fileId", p.fileId); put("url", p.url); put("thumbnailUrl", p.url); put("shootDate", p.shootDate)
                    p.shootAddress?.let { put("shootAddress", it) }; p.shootTime?.let { put("shootTime", it) }
                })
            })
            p.shootAddress?.let { put("shootAddress", it) }; p.shootTime?.let { put("shootTime", it) }
            put("compareReport", p.report); put("exifVerified", p.exifVerified); put("exifMessage", p.exifMessage)
        }
        put("photoUploaded", r.photo != null); put("canUploadPhoto", canUpload(r))
        put("photoUploadCount", r.photoUploadCount); put("maxPhotoUploadCount", maxPhotoUploads)
        put("canReplacePhoto", r.photo != null && canUpload(r))
        r.sentiment?.let { put("sentiment", it) }
        put("feedbackStatus", if (r.sentiment != null) "submitted" else "none")
        r.feedbackDescription?.let { put("feedbackDescription", it) }
        put("createdAt", r.createdAt.toString().replace('T', ' '))
    }

    /** {total, page, size, totalPages, records} of the page the query asks for. */
    fun <T> page(c: Call, all: List<T>, map: (T) -> JsonObject): JsonObject {
        val page = c.qInt("page", 1).coerceAtLeast(1)
        val size = c.qInt("size", 10).coerceIn(1, 100)
        return buildJsonObject {
            put("total", all.size); put("page", page); put("size", size)
            put("totalPages", (all.size + size - 1) / size)
            put("records", JsonArray(all.drop((page - 1) * size).take(size).map(map)))
        }
    }

    // ---------------------------------------------------------------- photo

    private fun completePhoto(c: Call): JsonObject {
        val r = records.of(c.user, c.param("id"))
        c.header("X-Prediction-Token")?.let { if (it != r.predictionToken) fail("预测凭证无效", "TOKEN_INVALID") }
        val key = c.need("objectKey")
        if (stsObjects[key] != r.id) fail("上传凭证无效", "OBJECT_INVALID")
        val bytes = cos.objects.remove(key) ?: fail("照片尚未上传完成", "OBJECT_MISSING")
        stsObjects.remove(key)
        val colour = PhotoCheck.colour(bytes) ?: fail("无法识别的图片", "PHOTO_INVALID")
        val exif = PhotoCheck.exifDateTime(bytes)
        val exifDate = exif?.take(10)?.replace(':', '-')
        val (verified, message) = when {
            exifDate == null -> 0 to "照片缺少拍摄时间信息"
            exifDate == r.date.toString() -> 1 to "已验证拍摄时间"
            else -> -1 to "拍摄日期与预测日期不一致（$exifDate）"
        }
        val predicted = r.score
        val actual = colour.score
        val sceneNames = mapOf("fire_cloud" to "火烧云", "sun_disc" to "落日圆盘", "silhouette" to "剪影", "poor" to "阴天")
        val report = buildJsonObject {
            put("predictedScore", predicted); put("actualScore", actual); put("actualScene", colour.scene)
            put("scoreDiff", (actual - predicted).r1())
            put("analysis", "预测 ${predicted.toInt()} 分，实拍画面 ${actual.toInt()} 分，" +
                (if (kotlin.math.abs(actual - predicted) <= 15) "预测与实拍基本一致" else if (actual > predicted) "实拍好于预测" else "实拍不及预测") +
                "，主要场景为${sceneNames[colour.scene]}。")
            put("tags", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive(sceneNames[colour.scene])) })
            put("barMetrics", buildJsonArray {
                add(bar("色彩", (r.result["sceneFitness"] as? JsonObject)?.get("fireCloudScore").asString()?.toDoubleOrNull() ?: predicted, (colour.warm * 100).r1()))
                add(bar("饱和度", predicted, (colour.saturation * 100).r1()))
                add(bar("亮度", predicted, (colour.brightness * 100).r1()))
            })
        }
        val url = server.files.store(bytes, "photo", "photo.jpg")
        r.photo = Photo(url.substringAfterLast('/'), url, exifDate ?: r.date.toString(), c.str("shootAddress"), c.str("shootTime"),
            verified, message, actual, colour.scene, report)
        r.photoUploadCount++
        r.adviceBlocks = null
        r.status = if (verified == 1) "verified" else "photo_uploaded"
        c.long("sentiment")?.let { r.sentiment = it.toInt() }
        c.str("issueTags")?.let { r.issueTags = it }
        c.str("description")?.let { r.feedbackDescription = it }
        val user = c.user
        return buildJsonObject {
            put("photoId", r.photo!!.fileId); put("photoUrl", url); put("exifVerified", verified); put("exifMessage", message)
            put("compareReport", report)
            put("archiveCount", records.list(user).count { it.status == "archived" })
            put("accuracy", (100 - kotlin.math.abs(actual - predicted)).clamp().r1())
            put("photoUploadCount", r.photoUploadCount); put("maxPhotoUploadCount", maxPhotoUploads)
            put("photoUploadTip", "还可上传 ${maxPhotoUploads - r.photoUploadCount} 次")
        }
    }

    private fun bar(name: String, predicted: Double, actual: Double) = buildJsonObject {
        put("name", name); put("predicted", predicted); put("actual", actual)
    }

    // ---------------------------------------------------------------- photo AI advice

    private fun rejectReason(r: Record): String? = when {
        r.photo == null -> "no_photo"
        r.photo!!.exifVerified < 0 -> "date_mismatch"
        else -> null
    }

    fun adviceResult(r: Record): JsonObject = buildJsonObject {
        val blocks = r.adviceBlocks
        put("hasAdvice", blocks != null)
        put("blocks", JsonArray(blocks.orEmpty()))
        put("generatedAt", r.adviceAt?.toString()?.replace('T', ' ') ?: "")
        put("photoLocked", r.status == "archived")
        r.photo?.let { put("photoQualityScore", it.actualScore); put("photoAestheticTag", aestheticTag(it.actualScore)) }
        put("generating", r.adviceGenerating)
        // a record with no photo yet has nothing to reject
        rejectReason(r)?.takeIf { r.photo != null }?.let { put("photoRejectReason", it); put("photoRejectText", rejectText(r, it)) }
    }

    private fun rejectText(r: Record, reason: String) = if (reason == "no_photo") "请先上传实拍照片" else r.photo!!.exifMessage

    fun aestheticTag(score: Double) = when {
        score >= 80 -> "excellent"; score >= 60 -> "good"; score >= 40 -> "fair"; else -> "ordinary"
    }

    private fun photoAdviceStream(r: Record): Reply = Reply.Stream { emit ->
        val reason = rejectReason(r)
        when {
            reason != null -> {
                emit(buildJsonObject { put("type", "reject"); put("reason", reason); put("text", rejectText(r, reason)) }.toString())
                emit(buildJsonObject { put("type", "done") }.toString())
            }
            r.adviceBlocks != null -> {
                r.adviceBlocks!!.forEach { emit(it.toString()) }
                emit(buildJsonObject { put("type", "done") }.toString())
            }
            r.adviceGenerating -> emit(buildJsonObject { put("type", "done"); put("errorCode", "GENERATING") }.toString())
            else -> {
                r.adviceGenerating = true
                try {
                    val blocks = photoAdviceBlocks(r)
                    blocks.forEach { emit(it.toString()) }
                    r.adviceBlocks = blocks; r.adviceAt = LocalDateTime.now().withNano(0)
                    if (r.status == "verified" || r.status == "photo_uploaded") r.status = "ai_advised"
                    emit(buildJsonObject { put("type", "done") }.toString())
                } finally {
                    r.adviceGenerating = false
                }
            }
        }
    }

    /**
     * Camera parameters for the light of the shot: minutes from the sunset to the shooting time (to
     * the sunrise from it, in the morning; no time: the sun's own time), so the darker the sky the
     * higher the ISO and the longer the shutter; exposure compensation from the score (rich colour
     * is kept dark), white balance from the high/mid cloud.
     */
    private fun cameraParams(r: Record, p: Photo): JsonArray {
        val sunrise = r.type == "sunrise"
        val event = r.result[if (sunrise) "sunriseTime" else "sunsetTime"].asString().orEmpty()
        val shot = p.shootTime?.let { Regex("\\d{2}:\\d{2}").find(it)?.value } ?: event
        val dark = if (event.isEmpty()) 0 else (SunCalc.minutesOf(shot) - SunCalc.minutesOf(event)).let { if (sunrise) -it else it }
        val sun = if (sunrise) "日出" else "日落"
        val (iso, shutter, light) = when {
            dark < -30 -> Triple("100", "1/250s", "离${sun}半小时以上，光线仍亮")
            dark < 0 -> Triple("100", "1/125s", "临近$sun，光线转暖")
            dark <= 20 -> Triple("200", "1/30s", "天色转暗，手持需稳")
            else -> Triple("400", "1/4s", "蓝调时刻光线弱，请用三脚架")
        }
        val cloud = (r.result["cloudAnalysis"] as? JsonObject)?.let { c ->
            listOf("high", "mid").sumOf { c[it].asString()?.toDoubleOrNull() ?: 0.0 }
        } ?: 0.0
        fun item(param: String, value: String, desc: String) = buildJsonObject { put("param", param); put("value", value); put("desc", desc) }
        return JsonArray(listOf(
            item("光圈", "f/8", "风光常用，前后景都清晰"),
            item("快门", shutter, light),
            item("ISO", iso, if (iso == "100") "画质优先" else "提高感光保住快门"),
            item("曝光补偿", if (r.score >= 56) "-0.7EV" else "-0.3EV", if (r.score >= 56) "压暗保住云彩色彩" else "略压暗，避免天空过曝"),
            item("白平衡", if (cloud >= 30) "阴天 6000K" else "日光 5200K", if (cloud >= 30) "云多时偏暖，烘托霞光" else "还原真实天色"),
        ))
    }

    /** AdviceBlock lines built from the record's numbers and the photo's. */
    private fun photoAdviceBlocks(r: Record): List<JsonObject> {
        val p = r.photo!!
        val diff = p.actualScore - r.score
        fun b(type: String, fill: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = buildJsonObject { put("type", type); fill() }
        return listOf(
            b("section") { put("id", "comparison"); put("title", "预测与实拍对比") },
            b("paragraph") { put("text", "预测 ${r.score.toInt()} 分，实拍 ${p.actualScore.toInt()} 分，相差 ${kotlin.math.abs(diff).toInt()} 分。") },
            b("photoQualityScore") { put("score", p.actualScore); put("tag", aestheticTag(p.actualScore)); put("reason", p.report["analysis"].asString()) },
            b("section") { put("id", "composition"); put("title", "构图建议") },
            b("list") {
                put("ordered", false)
                put("items", JsonArray(listOf(
                    if (p.actualScene == "silhouette") "剪影画面可把地平线放在下三分之一" else "天空占画面三分之二，突出云层色彩",
                    "前景加入水面或建筑轮廓增加层次",
                ).map { t -> buildJsonObject { put("text", t) } }))
            },
            b("section") { put("id", "camera"); put("title", "参数建议") },
            b("paramCard") { put("items", cameraParams(r, p)) },
            b("tip") { put("icon", "info"); put("text", if (diff < 0) "下次可在日落后 10 分钟继续拍摄，余晖常更浓" else "这次时机把握得不错，保持同样的到位时间") },
        )
    }
}
