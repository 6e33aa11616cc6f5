package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Decoded input missing a field takes these defaults, so type becomes "feature".
 */
@Serializable
data class UpdateFeedbackRequest(
    val title: String = "",
    val type: String = "feature",
    val content: String = "",
    val screenshots: List<String> = emptyList(),
    val contact: String = "",
    /** Set by the form's submit: the draft leaves draft status; a save keeps it a draft. */
    val submit: Boolean = false
)
