/*
 * Holds one flat prediction record for decoding and encoding with kotlinx.serialization: the
 * predicted date, place and scores, the actual shoot details, photo and EXIF data, review and
 * feedback fields, AI advice text, and a nested list of ApiSnapshot entries. Dates and times are
 * plain strings here, so any parsing happens wherever the record is used.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes. A missing key then reads
 * as "", 0, 0.0, false or an empty list, which looks the same as a value sent empty. The
 * apiSnapshots list needs ApiSnapshot to be serializable for this to compile.
 */
@Serializable
data class PredictionAdminDetail(
    val id: String = "",
    val predictDate: String = "",
    val predictAddress: String = "",
    val predictLatitude: Double = 0.0,
    val predictLongitude: Double = 0.0,
    val algorithmScore: Double = 0.0,
    val inferredScore: Double = 0.0,
    val bestScene: String = "",
    val actualScene: String = "",
    val primaryScene: String = "",
    val status: String = "",
    val userId: String = "",
    val userDisplayName: String = "",
    val photoPath: String = "",
    val needReview: Boolean = false,
    val reviewQuality: String = "",
    val createdAt: String = "",
    val shootAddress: String = "",
    val shootTime: String = "",
    val deviationLevel: String = "",
    val systematicBias: String = "",
    val verificationResult: Double = 0.0,
    val aiAdviceResult: String = "",
    val aiAdviceGeneratedAt: String = "",
    val aiCompareReport: String = "",
    val optimizationSuggestion: String = "",
    val exifInfo: String = "",
    val exifVerified: Int = 0,
    val photoQualityScore: Double = 0.0,
    val photoAestheticTag: String = "",
    val photoUploadCount: Int = 0,
    val photoLocked: Boolean = false,
    val reviewHistoryId: String = "",
    val sentiment: Int = 0,
    val issueTags: String = "",
    val feedbackDescription: String = "",
    val evaluateResult: String = "",
    val locationResult: String = "",
    val apiSnapshots: List<ApiSnapshot> = emptyList()
)
