/*
 * Serializable notice whose fields all have defaults, so absent keys still decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CoverageNotice(
    val title: String = "",
    val content: String = "",
    val level: String = ""
)
