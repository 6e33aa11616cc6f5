/*
 * Serializable guide block whose seven fields all have defaults, so decoding may omit any field.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AiGuideBlock(
    val type: String = "",
    val content: String = "",
    val index: Int = 0,
    val level: String = "",
    val text: String = "",
    val route: String = "",
    val style: String = ""
)
