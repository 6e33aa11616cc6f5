/*
 * Holds one intensity entry as a kotlinx-serializable record, with a default for every field so
 * that decoding still succeeds when the input omits a key.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BurnskyIntensity(
    val level: Int = 0,
    val name: String = "",
    val description: String = "",
    val durationMinutes: Double = 0.0,
    val durationEstimate: String = "",
    val photographyAdvice: String = ""
)
