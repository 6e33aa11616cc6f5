/*
 * Serializable wrapper holding decoded LocationRecommendation values.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.model.LocationRecommendation
import kotlinx.serialization.Serializable

@Serializable
internal data class LocationResultVO(
    val locations: List<LocationRecommendation> = emptyList()
)
