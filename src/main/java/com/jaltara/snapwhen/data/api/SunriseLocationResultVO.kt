/*
 * Models the location-recommendation response; when the JSON has no locations field, the list
 * decodes as empty.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.model.LocationRecommendation
import kotlinx.serialization.Serializable

@Serializable
internal data class SunriseLocationResultVO(
    val locations: List<LocationRecommendation> = emptyList()
)
