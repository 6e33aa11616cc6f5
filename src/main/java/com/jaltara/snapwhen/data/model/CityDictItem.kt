/*
 * Holds one serializable city entry; defaults let decoding skip absent fields.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CityDictItem(
    val cityCode: String = "",
    val cityName: String = "",
    val letter: String = "",
)
