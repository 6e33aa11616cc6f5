/*
 * Serializable record of label, value and sub strings; since every field has a default, decoding
 * accepts input with absent keys.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsShareHighlight(
    val label: String = "",
    val value: String = "",
    val sub: String = ""
)
