/*
 * Serializable glare score, level label and advice; absent JSON keys take their defaults.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Glare(
    val glareScore: Double = 0.0,
    val glareLevel: String = "",
    val advice: String = ""
)
