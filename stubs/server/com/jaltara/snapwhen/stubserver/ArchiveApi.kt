/*
 * Part of the stand-in server (see StubServer.kt): the light archive, read from the user's archived
 * prediction records (archive and unarchive are in PredictionApi.kt). GET /api/user/archive/stats
 * [?predictType] (ArchiveStats; sunrise and sunset counts always over the whole archive), GET
 * /api/user/archive?page&size[&datePreset|&year][&aestheticTags][&scoreRange][&location]
 * [&predictType] (ArchiveCard page) and GET /api/user/archive/{id} (ArchiveDetail, whose AI parts,
 * composition, camera parameters, mentor message, quality score and aesthetic tag, come from the
 * record's photo AI advice once it is generated). Score ranges and keepers read the photo's score.
 */
package com.jaltara.snapwhen.stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class ArchiveApi(private val server: StubServer) {
    private val issueTexts = mapOf(
        "no_sunset" to "晚霞没出现", "no_sunrise" to "朝霞没出现", "time_off" to "时间偏差",
        "score_high" to "分数偏高", "cloud_wrong" to "云层不准",
    )

    fun register() {
        server.route("GET", "/api/user/archive/stats") { c -> Reply.ok(stats(c)) }
        server.route("GET", "/api/user/archive") { c -> Reply.ok(server.predictions.page(c, filtered(c)) { card(it) }) }
        server.route("GET", "/api/user/archive/{id}") { c ->
            val r = server.records.of(c.user, c.param("id"))
            if (r.status != "archived") fail("该记录未归档", "NOT_ARCHIVED")
            Reply.ok(detail(r))
        }
    }

    private fun archived(c: Call): List<Record> = server.records.list(c.user).filter { it.isShoot }
        .sortedWith(compareByDescending<Record> { it.date }.thenByDescending { it.archivedAt })

    private fun tag(r: Record): String = if (r.adviceBlocks != null) server.predictions.aestheticTag(r.workScore) else "none"

    private fun stats(c: Call): JsonObject {
        val all = archived(c)
        val list = c.q("predictType")?.takeIf { it != "all" }?.let { t -> all.filter { it.type == t } } ?: all
        val scores = list.map { it.workScore }
        return buildJsonObject {
            put("archiveCount", list.size)
            put("avgActualScore", if (scores.isEmpty()) 0.0 else scores.average().r1())
            put("successRate", pct(scores.count { it >= KEEPER_SCORE }, scores.size))
            put("continuousDays", streaks(list.map { it.date }, server.sun.clock().toLocalDate()).second)
            put("maxActualScore", scores.maxOrNull() ?: 0.0)
            put("scoreDistribution", JsonArray(rangeCounts(scores).map { (r, n) -> buildJsonObject { put("range", r); put("count", n) } }))
            put("sunriseCount", all.count { it.type == "sunrise" }); put("sunsetCount", all.count { it.type == "sunset" })
        }
    }

    private fun filtered(c: Call): List<Record> {
        val today = server.sun.clock().toLocalDate()
        var list = archived(c)
        val preset = c.q("datePreset")
        when (preset) {
            "last7days" -> today.minusDays(6)
            "last30days" -> today.minusDays(29)
            "last3months" -> today.minusMonths(3)
            else -> null
        }?.let { from -> list = list.filter { !it.date.isBefore(from) } }
        if (preset == null) c.q("year")?.toIntOrNull()?.let { y ->
            list = list.filter { if (y == 0) it.date.year < today.year - 4 else it.date.year == y }
        }
        c.q("aestheticTags")?.split(',')?.let { tags -> list = list.filter { tag(it) in tags } }
        when (c.q("scoreRange")) {
            "high" -> list = list.filter { it.workScore >= 85 }
            "good" -> list = list.filter { it.workScore >= 72 && it.workScore < 85 }
            "ordinary" -> list = list.filter { it.workScore < 72 }
        }
        c.q("location")?.let { l -> list = list.filter { it.address.contains(l) } }
        c.q("predictType")?.takeIf { it != "all" }?.let { t -> list = list.filter { it.type == t } }
        return list
    }

    private fun card(r: Record) = buildJsonObject {
        val p = r.photo!!
        put("recordId", r.id); put("date", r.date.toString()); put("address", r.address); put("shortAddress", r.shortAddress)
        put("predictedScore", r.score); put("actualScore", p.actualScore); put("scoreDiff", (p.actualScore - r.score).r1())
        if (r.adviceBlocks != null) { put("photoQualityScore", p.actualScore); put("aestheticTag", tag(r)) }
        put("photoUrl", p.url); put("thumbnailUrl", p.url); put("predictType", r.type)
    }

    private fun detail(r: Record): JsonObject {
        val p = r.photo!!
        val advice = r.adviceBlocks.orEmpty()
        fun items(type: String) = advice.filter { it["type"].asString() == type }
            .flatMap { b -> (b["items"] as? JsonArray).orEmpty().map { it.jsonObject } }
        return buildJsonObject {
            put("recordId", r.id); put("predictType", r.type); put("evaluateDate", r.date.toString())
            put("shootAddress", p.shootAddress ?: r.address); p.shootTime?.let { put("shootTime", it) }
            put("photoUrl", p.url); put("thumbnailUrl", p.url); put("exifVerified", p.exifVerified)
            put("predictedScore", r.score); put("actualScore", p.actualScore); put("scoreDiff", (p.actualScore - r.score).r1())
            put("actualScene", sceneNames[sceneCode(r)]); p.report["analysis"].asString()?.let { put("analysis", it) }
            if (r.adviceBlocks != null) { put("photoQualityScore", p.actualScore); put("aestheticTag", tag(r)) }
            put("barMetrics", JsonArray(listOf(buildJsonObject { put("name", "预测评分"); put("value", "${r.score.toInt()} 分") }) +
                (p.report["barMetrics"] as? JsonArray).orEmpty().map { m ->
                    val o = m.jsonObject
                    buildJsonObject {
                        put("name", o["name"].asString())
                        put("value", "实拍 ${o["actual"].asString()?.toDoubleOrNull()?.toInt()} · 预测 ${o["predicted"].asString()?.toDoubleOrNull()?.toInt()}")
                    }
                }))
            put("compositionSuggestions", JsonArray(items("list").map { buildJsonObject { put("level", "info"); put("text", it["text"].asString()) } }))
            put("cameraParams", JsonArray(items("paramCard").map {
                buildJsonObject { put("label", it["param"].asString()); put("value", it["value"].asString()); put("desc", it["desc"].asString().orEmpty()) }
            }))
            advice.filter { it["type"].asString() == "tip" }.mapNotNull { it["text"].asString() }.takeIf { it.isNotEmpty() }
                ?.let { put("mentorMessage", it.joinToString("\n")) }
            r.sentiment?.let { s ->
                put("sentiment", s); put("sentimentText", listOf("收获满满", "有所收获", "天公不作美").getOrElse(s - 1) { "" })
            }
            val keys = r.issueTags?.let { t -> Regex("[a-z_]+").findAll(t).map { it.value }.toList() }.orEmpty()
            put("issueTagTexts", JsonArray(keys.mapNotNull { issueTexts[it] }.map { kotlinx.serialization.json.JsonPrimitive(it) }))
            r.feedbackDescription?.let { put("feedbackDescription", it) }
        }
    }
}
