/*
 * Holds one prediction entry as an immutable value: its location text, evaluation date, predicted
 * and actual scores, scene fields, photo-upload flags and feedback state.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx serialization treats each one as optional: a missing
 * field decodes to an empty string, 0.0, null, or "created" for status.
 */
@Serializable
data class PredictionRecord(
    val recordId: String = "",
    val address: String = "",
    val shortAddress: String = "",
    val predictLocationName: String? = null,
    val evaluateDate: String = "",
    val score: Double = 0.0,
    val status: String = "created",
    val bestScene: String? = null,
    val primaryScene: String? = null,
    val primarySceneName: String? = null,
    val actualScene: String? = null,
    val photoUploaded: Boolean? = null,
    val canUploadPhoto: Boolean? = null,
    val actualScore: Double? = null,
    val feedbackStatus: String? = null,
    val predictType: String? = null
)
