/*
 * Serializable page-and-user context; defaults let decoding omit either field.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AiGuideChatContext(
    val currentPage: String = "",
    val userId: Long = 0
)
