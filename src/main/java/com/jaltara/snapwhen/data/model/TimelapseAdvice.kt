/*
 * Serializable timelapse suggestion with start and end strings, interval in seconds, frame total
 * and description; absent fields decode to defaults.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TimelapseAdvice(
    val startTime: String = "",
    val endTime: String = "",
    val intervalSeconds: Double = 0.0,
    val totalFrames: Double = 0.0,
    val description: String = ""
)
