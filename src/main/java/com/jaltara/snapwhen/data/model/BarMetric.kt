/*
 * Serializable record pairing a name with predicted and actual values; missing fields decode to
 * their defaults.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BarMetric(
    val name: String = "",
    val predicted: Double = 0.0,
    val actual: Double = 0.0
)
