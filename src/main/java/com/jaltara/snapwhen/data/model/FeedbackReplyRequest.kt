/*
 * Serializable request body holding the text of a reply to a feedback item, with an empty string
 * as the default.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackReplyRequest(
    val reply: String = ""
)
