/*
 * Carries an optional sentiment, issue tags and description for lightweight feedback.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class LightweightFeedbackRequest(
    val sentiment: Int? = null,
    val issueTags: String? = null,
    val description: String? = null
)
