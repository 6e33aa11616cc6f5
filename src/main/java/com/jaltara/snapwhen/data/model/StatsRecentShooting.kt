/*
 * Holds one recent shooting record that kotlinx.serialization can encode and decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds even when keys are missing.
 */
@Serializable
data class StatsRecentShooting(
    val recordId: String = "",
    val date: String = "",
    val location: String = "",
    val fullLocation: String = "",
    val score: Double = 0.0,
    val scene: String = "",
    val predictType: String = ""
)
