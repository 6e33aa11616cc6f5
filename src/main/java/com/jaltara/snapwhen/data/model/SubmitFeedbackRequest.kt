/*
 * Serializable feedback submission body; every field has a default, with type set to "feature", so
 * decoding succeeds when keys are missing.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SubmitFeedbackRequest(
    val title: String = "",
    val type: String = "feature",
    val content: String = "",
    val screenshots: List<String> = emptyList(),
    val contact: String = ""
)
