/*
 * Part of the stand-in server (see StubServer.kt): the prediction records each evaluate call makes
 * for its user, kept in memory; the records, archive, statistics and spot calls read them.
 */
package com.jaltara.snapwhen.stubserver

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject

class Record(
    val id: String,
    val userId: Long,
    /** "sunset" or "sunrise" */
    val type: String,
    val address: String,
    val lat: Double,
    val lng: Double,
    val date: LocalDate,
    val score: Double,
    /** the evaluate answer as sent (Sunset/SunriseEvaluateResult) */
    val result: JsonObject,
    val predictionToken: String,
    val favoriteLocationId: Long?,
) {
    val createdAt: LocalDateTime = LocalDateTime.now().withNano(0)
    /** created → photo_uploaded → verified / ai_advised / reviewed → archived */
    @Volatile var status: String = "created"
    @Volatile var photo: Photo? = null
    @Volatile var photoUploadCount = 0
    @Volatile var sentiment: Int? = null
    @Volatile var issueTags: String? = null
    @Volatile var feedbackDescription: String? = null
    /** the photo AI advice once generated; [adviceGenerating] while a stream builds it */
    @Volatile var adviceBlocks: List<JsonObject>? = null
    @Volatile var adviceGenerating = false
    @Volatile var adviceAt: LocalDateTime? = null
    @Volatile var archivedAt: LocalDateTime? = null
    val scene: String get() = (result["sceneFitness"] as? JsonObject)?.get("bestScene").asString() ?: ""
    val shortAddress: String get() = address.substringAfterLast("区").ifEmpty { address }.take(16)
}

class Photo(
    val fileId: String, val url: String, val shootDate: String, val shootAddress: String?, val shootTime: String?,
    /** 1 shot on the predicted date, 0 no EXIF time, -1 another date */
    val exifVerified: Int, val exifMessage: String, val actualScore: Double, val actualScene: String,
    /** the compare report (PhotoCompareReport) */
    val report: JsonObject,
)

class Records {
    private val ids = AtomicLong(10_000)
    private val all = ConcurrentHashMap<String, Record>()

    fun newId(): String = "R" + ids.incrementAndGet()

    fun add(record: Record) { all[record.id] = record }

    fun remove(id: String) = all.remove(id)

    /** The user's record, or a business error when it is missing or another user's. */
    fun of(user: Account, id: String): Record =
        all[id]?.takeIf { it.userId == user.id } ?: fail("记录不存在", "RECORD_NOT_FOUND")

    /** The user's records, newest first. */
    fun list(user: Account): List<Record> =
        all.values.filter { it.userId == user.id }.sortedWith(compareByDescending<Record> { it.createdAt }.thenByDescending { it.id })
}
