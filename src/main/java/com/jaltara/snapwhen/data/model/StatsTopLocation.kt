/*
 * Serializable ranked location entry holding counts, a rate and a top scene; every field falls
 * back to a zero or empty default when absent.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsTopLocation(
    val rank: Int = 0,
    val location: String = "",
    val fullLocation: String = "",
    val shootCount: Int = 0,
    val predictionCount: Int = 0,
    val photoRate: Double = 0.0,
    val topScene: String = "",
    val topSceneCode: String = ""
)
