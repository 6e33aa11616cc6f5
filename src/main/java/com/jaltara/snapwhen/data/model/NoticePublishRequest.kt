/*
 * Serializable payload for publishing a notice; every field has a default, so kotlinx decoding
 * accepts absent keys, and targetUserIds defaults to null.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NoticePublishRequest(
    val title: String = "",
    val content: String = "",
    val type: String = "system",
    val targetAudience: String = "all",
    val targetUserIds: List<String>? = null
)
