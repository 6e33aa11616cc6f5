/*
 * Serializable request body; `recordId` defaults to null, while address and date are required.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class AppAdviceRequestBody(
    val recordId: String? = null,
    val address: String,
    val date: String,
)
