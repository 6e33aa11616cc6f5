/*
 * Chat request payload whose defaulted fields let decoding succeed when keys are absent.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AiGuideChatRequest(
    val sessionId: String? = null,
    val message: String = "",
    val context: AiGuideChatContext? = null
)
