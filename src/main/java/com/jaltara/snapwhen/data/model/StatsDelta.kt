/*
 * Serializable holder of a show flag and three strings, each with a default.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsDelta(
    val show: Boolean = false,
    val mode: String = "",
    val trend: String = "",
    val text: String = ""
)
