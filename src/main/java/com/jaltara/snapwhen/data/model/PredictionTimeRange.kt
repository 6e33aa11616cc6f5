/*
 * Serializable start and end pair kept as strings; both have defaults, so missing bounds still
 * decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PredictionTimeRange(
    val start: String = "",
    val end: String = ""
)
