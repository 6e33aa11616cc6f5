/*
 * kotlinx.serialization data holder for a request: address, coordinates, date string, radius and
 * record id.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class LocationRecommendRequestBody(
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val date: String,
    val radius: Double,
    val recordId: String
)
