/*
 * Holds a serializable start and end pair as strings, both defaulting when absent.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MoonTimeWindow(
    val start: String = "",
    val end: String = "",
)
