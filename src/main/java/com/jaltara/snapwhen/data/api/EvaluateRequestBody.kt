/*
 * Serializable request with a required address and date, while the favorite location ID and
 * coordinates default to null.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
data class EvaluateRequestBody(
    val address: String,
    val date: String,
    val favoriteLocationId: Long? = null,
    val longitude: Double? = null,
    val latitude: Double? = null
)
