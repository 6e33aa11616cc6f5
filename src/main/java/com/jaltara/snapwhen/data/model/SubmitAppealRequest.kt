/*
 * Serializable request body holding a complaint ID, appeal text and optional evidence list.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SubmitAppealRequest(
    val complaintId: String = "",
    val content: String = "",
    val evidence: List<String>? = null
)
