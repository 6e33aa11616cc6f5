/*
 * Holds a serializable timeliness result; every field has a default, so missing keys decode to
 * empty strings or null.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Timeliness(
    val status: String = "",
    val sceneKey: String = "",
    val windowStart: String = "",
    val windowEnd: String = "",
    val minutesFromEnd: Double? = null,
    val label: String = ""
)
