/*
 * Holds one feedback entry for kotlinx serialization; absent keys fall back to defaults, such as a
 * pending status.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackListItem(
    val feedbackId: String = "",
    val title: String = "",
    val type: String = "feature",
    val status: String = "pending",
    val reply: String = "",
    val createdAt: String = ""
)
