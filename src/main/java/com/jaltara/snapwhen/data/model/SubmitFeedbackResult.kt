/*
 * Serializable pair of strings, feedbackId and createdAt, each defaulting to empty when its key is
 * absent during decoding.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SubmitFeedbackResult(
    val feedbackId: String = "",
    val createdAt: String = ""
)
