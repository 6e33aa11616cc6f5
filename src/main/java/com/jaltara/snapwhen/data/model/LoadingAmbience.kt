package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Persisted tuning for the loading ambience. Every field defaults to 0.
 */
@Serializable
data class LoadingAmbience(
    val nightStart: Double = 0.0,
    val nightEnd: Double = 0.0,
    val orbFromY: Double = 0.0,
    val orbToY: Double = 0.0,
    val enterDuration: Long = 0L,
)
