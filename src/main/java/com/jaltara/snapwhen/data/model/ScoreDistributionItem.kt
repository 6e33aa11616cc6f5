/*
 * Serializable score range label paired with a count; the defaults let decoding accept missing
 * fields.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ScoreDistributionItem(
    val range: String = "",
    val count: Int = 0
)
