/*
 * Holds per-location shooting and prediction statistics as a serializable value.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when fields are absent.
 */
@Serializable
data class ShotLocation(
    val location: String = "",
    val shootCount: Int = 0,
    val predictionCount: Int = 0,
    val lastShootDate: String? = null,
    val avgScore: Double? = null,
    val successRate: Double = 0.0
)
