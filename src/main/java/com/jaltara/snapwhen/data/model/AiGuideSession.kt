/*
 * Holds one guide conversation's messages and two timestamps; defaults let records with missing
 * fields still deserialize.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AiGuideSession(
    val sessionId: String = "",
    val messages: List<AiGuideMessage> = emptyList(),
    val createdAt: Long = 0,
    val updatedAt: Long = 0
)
