/*
 * Part of the stand-in server (see StubServer.kt): the user's statistics, computed from the user's
 * own prediction records (Records.kt). GET /api/user/stats (UserStats); GET /api/user/stats/detail
 * ?period=week|month|year|all&track=all|sunset|sunrise (ShootingStatsDetail: overview with deltas
 * against the previous period, track compare, funnel, score trend, scene and time-of-day
 * distributions, score distribution, streaks, top locations, recent shootings and the share
 * block); GET /api/user/stats/shot-locations (the records grouped by place, paged).
 * A shoot is an archived record; its work score is the photo's score (PhotoCheck); a work score
 * of 68 or more is a keeper (出片). Periods are calendar weeks, months and years of the record's
 * date in the server's time zone.
 */
package com.jaltara.snapwhen.stubserver

import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

const val KEEPER_SCORE = 68.0

val Record.isShoot: Boolean get() = status == "archived" && photo != null
val Record.workScore: Double get() = photo?.actualScore ?: 0.0

/** The photo's scene as the statistics' scene code (StatsSceneName on the client). */
fun sceneCode(r: Record): String = when (r.photo?.actualScene) {
    "fire_cloud" -> if (r.type == "sunrise") "morning_glow" else "fire_cloud"
    "sun_disc" -> if (r.type == "sunrise") "clear_dawn" else "sun_disc"
    "silhouette" -> "silhouette"
    else -> "other"
}

val sceneNames = mapOf(
    "fire_cloud" to "火烧云", "sun_disc" to "落日圆盘", "morning_glow" to "朝霞", "clear_dawn" to "晴朗晨曦",
    "silhouette" to "剪影", "other" to "其他",
)

fun pct(part: Int, whole: Int): Double = if (whole == 0) 0.0 else (100.0 * part / whole).r1()

/** Score ranges of the distributions; the keeper threshold (68) starts the fourth. */
val scoreRanges = listOf("<40" to 0.0, "40-59" to 40.0, "60-67" to 60.0, "68-79" to 68.0, "80-89" to 80.0, "90-100" to 90.0)

fun rangeCounts(scores: List<Double>): List<Pair<String, Int>> = scoreRanges.mapIndexed { i, (label, low) ->
    val high = scoreRanges.getOrNull(i + 1)?.second ?: Double.MAX_VALUE
    label to scores.count { it >= low && it < high }
}

/** (current, longest) runs of consecutive dates; the current run ends at the latest date, not before yesterday. */
fun streaks(dates: Collection<LocalDate>, today: LocalDate): Pair<Int, Int> {
    var longest = 0; var run = 0; var prev: LocalDate? = null
    for (d in dates.toSortedSet()) {
        run = if (prev?.plusDays(1) == d) run + 1 else 1
        longest = maxOf(longest, run); prev = d
    }
    return (if (prev != null && !prev.isBefore(today.minusDays(1))) run else 0) to longest
}

class StatsApi(private val server: StubServer) {

    fun register() {
        server.route("GET", "/api/user/stats") { c -> Reply.ok(userStats(server.records.list(c.user))) }
        server.route("GET", "/api/user/stats/detail") { c -> Reply.ok(detail(c)) }
        server.route("GET", "/api/user/stats/shot-locations") { c ->
            val groups = server.records.list(c.user).groupBy { it.address }.values
                .map { g -> g to g.filter { it.photo != null } }.filter { it.second.isNotEmpty() }
                .sortedWith(compareByDescending<Pair<List<Record>, List<Record>>> { it.second.size }.thenByDescending { p -> p.second.maxOf { it.date } })
            Reply.ok(server.predictions.page(c, groups) { (all, shots) ->
                buildJsonObject {
                    put("location", all[0].address); put("shootCount", shots.size); put("predictionCount", all.size)
                    put("lastShootDate", shots.maxOf { it.date }.toString())
                    put("avgScore", shots.map { it.workScore }.average().r1())
                    put("successRate", pct(shots.count { it.workScore >= KEEPER_SCORE }, shots.size))
                }
            })
        }
    }

    private fun userStats(all: List<Record>): JsonObject {
        val photos = all.filter { it.photo != null }
        return buildJsonObject {
            put("totalPredictions", all.size)
            put("verifiedCount", photos.count { it.photo!!.exifVerified == 1 })
            put("accuracyRate", if (photos.isEmpty()) 0.0 else photos.map { 100 - kotlin.math.abs(it.workScore - it.score) }.average().clamp().r1())
            put("activeDays", all.map { it.date }.distinct().size)
            put("totalPhotos", photos.size)
            put("archivedCount", all.count { it.status == "archived" })
            put("photoRate", pct(photos.size, all.size))
            put("monthlyTrend", JsonArray(emptyList()))
            put("sceneDistribution", JsonArray(photos.groupBy { sceneCode(it) }.map { (code, g) ->
                buildJsonObject { put("scene", sceneNames[code]); put("count", g.size); put("percentage", pct(g.size, photos.size)) }
            }))
            put("scoreDistribution", JsonArray(rangeCounts(photos.map { it.workScore }).map { (r, n) ->
                buildJsonObject { put("range", r); put("count", n) }
            }))
        }
    }

    /** A bucket of the trend and activity charts: label and inclusive date range. */
    private class Bucket(val label: String, val from: LocalDate, val to: LocalDate)

    private fun detail(c: Call): JsonObject {
        val today = server.sun.clock().toLocalDate()
        val period = c.q("period")?.takeIf { it in setOf("week", "month", "year", "all") } ?: "month"
        val track = c.q("track")?.takeIf { it in setOf("all", "sunset", "sunrise") } ?: "all"
        val mine = server.records.list(c.user).filter { track == "all" || it.type == track }
        val from: LocalDate? = when (period) {
            "week" -> today.with(DayOfWeek.MONDAY)
            "month" -> today.withDayOfMonth(1)
            "year" -> today.withDayOfYear(1)
            else -> null
        }
        val to: LocalDate? = when (period) {
            "week" -> from!!.plusDays(6)
            "month" -> from!!.plusMonths(1).minusDays(1)
            "year" -> from!!.plusYears(1).minusDays(1)
            else -> null
        }
        fun back(d: LocalDate) = when (period) { "week" -> d.minusWeeks(1); "month" -> d.minusMonths(1); else -> d.minusYears(1) }
        fun within(a: LocalDate?, b: LocalDate?) = mine.filter { (a == null || !it.date.isBefore(a)) && (b == null || !it.date.isAfter(b)) }
        val preds = within(from, to)
        val shoots = preds.filter { it.isShoot }.sortedByDescending { it.date }
        val prevPreds = if (from == null) emptyList() else within(back(from), from.minusDays(1))
        val prevShoots = prevPreds.filter { it.isShoot }
        val keepers = shoots.count { it.workScore >= KEEPER_SCORE }
        val actualRate = pct(shoots.size, preds.size)
        val photoRate = pct(keepers, shoots.size)
        val avgScore = if (shoots.isEmpty()) 0.0 else shoots.map { it.workScore }.average().r1()
        val best = shoots.maxByOrNull { it.workScore }
        val periodText = when (period) { "week" -> "本周"; "month" -> "本月"; "year" -> "${today.year}年"; else -> "全部" }
        val prevText = when (period) { "week" -> "较上周"; "month" -> "较上月"; else -> "较去年" }

        fun delta(mode: String, now: Double, before: Double) = buildJsonObject {
            val d = (now - before).r1()
            put("show", from != null && prevPreds.isNotEmpty())
            put("mode", mode)
            put("trend", if (d > 0) "up" else if (d < 0) "down" else "flat")
            val n = if (d == kotlin.math.floor(d)) d.toLong().toString() else d.toString()
            put("text", "$prevText ${if (d > 0) "+" else ""}$n${if (mode == "rate") "%" else " 次"}")
        }
        val summary = if (shoots.isEmpty()) "" else "${periodText}追光 ${shoots.size} 次，出片 $keepers 张，平均作品分 ${avgScore.toInt()} 分"

        // trend and activity buckets
        val buckets: List<Bucket> = when (period) {
            "week" -> (0L..6L).map { i -> from!!.plusDays(i).let { Bucket(listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")[i.toInt()], it, it) } }
            "month" -> (0..4).map { i -> from!!.plusDays(7L * i) }.filter { !it.isAfter(to) }
                .mapIndexed { i, d -> Bucket("第${i + 1}周", d, minOf(d.plusDays(6), to!!)) }
            "year" -> (0L..11L).map { i -> from!!.plusMonths(i).let { Bucket("${it.monthValue}月", it, it.plusMonths(1).minusDays(1)) } }
            else -> {
                val last = shoots.maxOfOrNull { it.date } ?: today
                val first = maxOf(shoots.minOfOrNull { it.date } ?: last, last.minusMonths(11)).withDayOfMonth(1)
                generateSequence(first) { it.plusMonths(1) }.takeWhile { !it.isAfter(last) }
                    .map { Bucket("${it.monthValue}月", it, it.plusMonths(1).minusDays(1)) }.toList()
            }
        }
        fun inBucket(b: Bucket) = shoots.filter { !it.date.isBefore(b.from) && !it.date.isAfter(b.to) }
        val trendPoints = buckets.map { b -> inBucket(b).let { s -> Triple(b.label, if (s.isEmpty()) 0.0 else s.map { it.workScore }.average().r1(), s.isNotEmpty()) } }
        val withData = trendPoints.filter { it.third }
        val insight = if (withData.size < 2) "" else (withData.last().second - withData[withData.size - 2].second).let { d ->
            if (d > 0) "最近一段作品分比上一段提高 ${d.toInt()} 分" else if (d < 0) "最近一段作品分比上一段下降 ${(-d).toInt()} 分" else "最近两段作品分持平"
        }
        val counts = buckets.map { inBucket(it).size }
        val maxCount = counts.maxOrNull()?.coerceAtLeast(1) ?: 1

        val tracks = if (track == "all") listOf("sunset", "sunrise") else listOf(track)
        val scenesOf = { t: String -> shoots.filter { it.type == t }.groupBy { sceneCode(it) }.entries.sortedByDescending { it.value.size } }
        val topScene = shoots.groupBy { sceneCode(it) }.maxByOrNull { it.value.size }
        val (current, longest) = streaks(shoots.map { it.date }, today)
        val places = shoots.groupBy { it.address }.entries.sortedByDescending { it.value.size }

        return buildJsonObject {
            put("period", period); put("track", track)
            put("dateRange", if (from != null) "$from ~ $to" else preds.takeIf { it.isNotEmpty() }?.let { "${it.minOf { r -> r.date }} ~ ${it.maxOf { r -> r.date }}" } ?: "")
            put("emptyState", when {
                preds.isEmpty() -> "这段时间还没有预测记录"
                shoots.isEmpty() -> "还没有保存到追光档案的实拍，上传照片并归档后即可查看统计"
                else -> ""
            })
            put("overview", buildJsonObject {
                put("shootCount", shoots.size); put("shootDelta", delta("count", shoots.size.toDouble(), prevShoots.size.toDouble()))
                put("predictionCount", preds.size)
                put("actualRate", actualRate); put("actualRateDelta", delta("rate", actualRate, pct(prevShoots.size, prevPreds.size)))
                put("photoRate", photoRate)
                put("photoRateDelta", delta("rate", photoRate, pct(prevShoots.count { it.workScore >= KEEPER_SCORE }, prevShoots.size)))
                put("avgWorkScore", avgScore); put("bestWorkScore", best?.workScore ?: 0.0); put("summaryText", summary)
            })
            if (track == "all") put("trackCompare", buildJsonObject {
                for (t in tracks) put(t, shoots.filter { it.type == t }.let { s ->
                    buildJsonObject {
                        put("count", s.size); put("photoRate", pct(s.count { it.workScore >= KEEPER_SCORE }, s.size))
                        put("avgScore", if (s.isEmpty()) 0.0 else s.map { it.workScore }.average().r1()); put("hasData", s.isNotEmpty())
                    }
                })
            })
            put("funnel", buildJsonObject {
                put("predict", preds.size); put("shoot", shoots.size); put("photo", keepers)
                put("actualRate", actualRate); put("photoRate", photoRate); put("baseText", "基于 ${preds.size} 次预测")
            })
            put("scoreTrend", buildJsonObject {
                put("granularity", when (period) { "week" -> "day"; "month" -> "week"; else -> "month" })
                put("points", JsonArray(trendPoints.map { (l, s, has) -> buildJsonObject { put("label", l); put("avgScore", s); put("hasData", has) } }))
                put("avgScore", avgScore); put("latestScore", shoots.firstOrNull()?.workScore ?: 0.0)
                put("insightShow", insight.isNotEmpty()); put("insightText", insight)
            })
            put("sceneDistribution", buildJsonObject {
                put("totalShoots", shoots.size)
                put("tracks", JsonArray(tracks.map { t ->
                    val groups = scenesOf(t)
                    val total = groups.sumOf { it.value.size }
                    buildJsonObject {
                        put("track", t); put("total", total)
                        put("items", JsonArray(groups.map { (code, g) ->
                            buildJsonObject {
                                put("scene", sceneNames[code]); put("sceneCode", code); put("count", g.size)
                                put("percent", pct(g.size, total)); put("isOther", code == "other")
                            }
                        }))
                    }
                }))
            })
            put("timePeriodDistribution", timeOfDay(shoots, tracks))
            put("scoreDistribution", buildJsonObject {
                put("ranges", JsonArray(rangeCounts(shoots.map { it.workScore }).map { (r, n) -> buildJsonObject { put("range", r); put("count", n) } }))
                put("total", shoots.size); put("highPercent", photoRate)
                put("thresholdScore", KEEPER_SCORE); put("thresholdPos", 3.0 / scoreRanges.size)
                put("footText", if (shoots.isEmpty()) "" else "${KEEPER_SCORE.toInt()} 分及以上 $keepers 张，占 ${Math.round(photoRate)}%")
            })
            put("habit", buildJsonObject {
                put("currentStreak", current); put("maxStreak", longest); put("totalDays", shoots.map { it.date }.distinct().size)
                put("activityUnit", when (period) { "week" -> "天"; "month" -> "周"; else -> "月" })
                put("activityTitle", when (period) { "week" -> "每日追光"; "month" -> "每周追光"; else -> "每月追光" })
                put("activity", JsonArray(buckets.mapIndexed { i, b ->
                    val n = counts[i]
                    buildJsonObject {
                        put("label", b.label); put("count", n)
                        put("level", when { n == 0 -> 0; n * 3 <= maxCount -> 1; n * 3 <= maxCount * 2 -> 2; else -> 3 })
                    }
                }))
            })
            put("topLocations", JsonArray(places.take(3).mapIndexed { i, (address, g) ->
                val scene = g.groupBy { sceneCode(it) }.maxBy { it.value.size }.key
                buildJsonObject {
                    put("rank", i + 1); put("location", g[0].shortAddress); put("fullLocation", address); put("shootCount", g.size)
                    put("predictionCount", preds.count { it.address == address })
                    put("photoRate", pct(g.count { it.workScore >= KEEPER_SCORE }, g.size))
                    put("topScene", sceneNames[scene]); put("topSceneCode", scene)
                }
            }))
            put("recentShootings", JsonArray(shoots.take(5).map { r ->
                buildJsonObject {
                    put("recordId", r.id); put("date", r.date.toString()); put("location", r.shortAddress); put("fullLocation", r.address)
                    put("score", r.workScore); put("scene", sceneNames[sceneCode(r)]); put("predictType", r.type)
                }
            }))
            put("share", buildJsonObject {
                put("title", when { shoots.isEmpty() -> "追光新人"; shoots.size < 3 -> "追光学徒"; shoots.size < 10 -> "追光达人"; else -> "追光大师" })
                put("titleKind", "level"); put("summary", summary); put("periodText", periodText)
                val theme = when (topScene?.key) {
                    "fire_cloud" -> "burn_glow" to "燃烧晚霞"; "sun_disc" -> "dusk_gold" to "暮色鎏金"; "silhouette" -> "blues" to "蓝调剪影"
                    "morning_glow" -> "dawn_pink" to "粉色朝霞"; "clear_dawn" -> "golden_peak" to "金色晨光"; else -> "" to ""
                }
                put("themeCode", theme.first); put("themeName", theme.second)
                put("mainNumber", shoots.size.toDouble()); put("mainUnit", "次追光")
                put("mainDeltaText", if (from != null && prevPreds.isNotEmpty()) delta("count", shoots.size.toDouble(), prevShoots.size.toDouble())["text"].asString().orEmpty() else "")
                put("dataPoints", JsonArray(listOf("追光次数" to "${shoots.size}", "出片率" to "${Math.round(photoRate)}%", "平均作品分" to "${avgScore.toInt()}")
                    .map { (l, v) -> buildJsonObject { put("label", l); put("value", v) } }))
                if (best != null) put("highlights", buildJsonArray {
                    add(buildJsonObject { put("label", "最佳作品"); put("value", "${best.workScore.toInt()}"); put("sub", best.shortAddress) })
                    add(buildJsonObject { put("label", "最常去"); put("value", places[0].value[0].shortAddress); put("sub", "${places[0].value.size} 次追光") })
                    add(buildJsonObject { put("label", "最长连续"); put("value", "$longest 天"); put("sub", "累计 ${shoots.map { it.date }.distinct().size} 天") })
                    add(buildJsonObject { put("label", "主导场景"); put("value", sceneNames[topScene!!.key]); put("sub", "占 ${pct(topScene.value.size, shoots.size).toInt()}%") })
                })
                val shootsPerTrack = tracks.map { t -> shoots.count { it.type == t } }
                put("dualText", if (track == "all" && shootsPerTrack.all { it > 0 }) "日落 ${shootsPerTrack[0]} 次 · 日出 ${shootsPerTrack[1]} 次" else "")
                put("brandSlogan", "")
            })
        }
    }

    /** Shoot time against the record's sun time: before (−10 min), at (±10 min), after (+10 min). */
    private fun timeOfDay(shoots: List<Record>, tracks: List<String>): JsonObject {
        fun minutes(text: String?): Int? = text?.let { Regex("""(\d{1,2}):(\d{2})""").findAll(it).lastOrNull() }
            ?.let { it.groupValues[1].toInt() * 60 + it.groupValues[2].toInt() }
        val placed = shoots.mapNotNull { r ->
            val sun = minutes(r.result[if (r.type == "sunrise") "sunriseTime" else "sunsetTime"].asString())
            val shot = minutes(r.photo?.shootTime)
            if (sun == null || shot == null) null else r to shot - sun
        }
        val segments = mapOf(
            "sunset" to listOf("golden_before" to "日落前黄金时刻", "sunset_moment" to "日落时刻", "blue_hour" to "日落后蓝调"),
            "sunrise" to listOf("dawn_blue" to "日出前蓝调", "sunrise_moment" to "日出时刻", "golden_after" to "日出后黄金时刻"),
        )
        return buildJsonObject {
            put("totalShoots", shoots.size); put("excludedNoCoord", shoots.size - placed.size)
            put("tracks", JsonArray(tracks.map { t ->
                val mineT = placed.filter { it.first.type == t }
                val idx = mineT.map { (_, off) -> if (off < -10) 0 else if (off <= 10) 1 else 2 }
                buildJsonObject {
                    put("track", t); put("total", mineT.size)
                    put("segments", JsonArray(segments.getValue(t).mapIndexed { i, (code, label) ->
                        val n = idx.count { it == i }
                        buildJsonObject { put("code", code); put("label", label); put("count", n); put("percent", pct(n, mineT.size)) }
                    }))
                }
            }))
        }
    }
}
