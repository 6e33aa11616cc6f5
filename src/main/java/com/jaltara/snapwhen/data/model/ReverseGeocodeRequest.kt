/*
 * Carries a latitude and longitude, both Doubles, serialized by kotlinx.serialization.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReverseGeocodeRequest(
    val latitude: Double,
    val longitude: Double
)
