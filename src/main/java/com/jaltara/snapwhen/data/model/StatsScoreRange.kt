/*
 * One labeled score bucket with its count; defaults cover absent fields when decoding.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsScoreRange(
    val range: String = "",
    val count: Int = 0
)
