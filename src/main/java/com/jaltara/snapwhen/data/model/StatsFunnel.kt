/*
 * Serializable record of three counts, two rates and text, all defaulting to zero or empty.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsFunnel(
    val predict: Int = 0,
    val shoot: Int = 0,
    val photo: Int = 0,
    val actualRate: Double = 0.0,
    val photoRate: Double = 0.0,
    val baseText: String = ""
)
