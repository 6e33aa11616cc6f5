/*
 * Holds one prediction record with its score, user, photo path and review state, as a serializable
 * value with no logic of its own.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key yields an empty string, zero or
 * false instead of failing.
 */
@Serializable
data class PredictionAdminItem(
    val id: String = "",
    val predictDate: String = "",
    val predictAddress: String = "",
    val algorithmScore: Double = 0.0,
    val bestScene: String = "",
    val status: String = "",
    val userId: String = "",
    val userDisplayName: String = "",
    val photoPath: String = "",
    val needReview: Boolean = false,
    val reviewQuality: String = "",
    val createdAt: String = ""
)
