/*
 * Holds one photo review record for kotlinx serialization: a predicted date and place, the user,
 * the photo and where and when it was shot, two scores, and the review verdict and status text.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, leaving that property
 * at its empty or zero default.
 */
@Serializable
data class PhotoReviewAdminDetail(
    val id: String = "",
    val predictDate: String = "",
    val predictAddress: String = "",
    val predictLatitude: Double = 0.0,
    val predictLongitude: Double = 0.0,
    val userId: String = "",
    val userDisplayName: String = "",
    val photoPath: String = "",
    val accessUrl: String = "",
    val shootAddress: String = "",
    val shootTime: String = "",
    val algorithmScore: Double = 0.0,
    val inferredScore: Double = 0.0,
    val deviationLevel: String = "",
    val systematicBias: String = "",
    val verificationResult: String = "",
    val optimizationSuggestion: String = "",
    val reviewHistoryId: String = "",
    val reviewQuality: String = "",
    val status: String = "",
    val createdAt: String = ""
)
