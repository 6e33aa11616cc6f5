/*
 * Serializable chat message record; every field has a default, so decoding tolerates missing keys.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AiGuideMessage(
    val id: String = "",
    val role: String = "",
    val content: String = "",
    val blocks: List<AiGuideBlock> = emptyList(),
    val followUps: List<String> = emptyList(),
    val status: String = "",
    val timestamp: Long = 0L
)
