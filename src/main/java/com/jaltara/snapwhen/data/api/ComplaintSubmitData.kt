/*
 * Serializable payload carrying one complaint ID, which falls back to an empty string when absent.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintSubmitData(
    val complaintId: String = "",
)
