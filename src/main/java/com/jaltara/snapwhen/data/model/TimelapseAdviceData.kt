/*
 * Holds timelapse advice: start, end, duration and interval as text, frame count as a number.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, each may be absent when decoding.
 */
@Serializable
data class TimelapseAdviceData(
    val startTime: String = "",
    val endTime: String = "",
    val duration: String = "",
    val interval: String = "",
    val totalFrames: Double = 0.0,
)
