/*
 * Serializable label and value string pair; the defaults let decoding accept input with either key
 * absent.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsSharePoint(
    val label: String = "",
    val value: String = ""
)
