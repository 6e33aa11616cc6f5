/*
 * Serializable pair of start and end strings; fields missing from decoded input default to empty.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TimeWindow(
    val start: String = "",
    val end: String = ""
)
