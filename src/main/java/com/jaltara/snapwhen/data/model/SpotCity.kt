package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 有机位的城市（/api/spot/cities、/api/spot/all-cities） */
@Serializable
data class SpotCity(
    val cityCode: String = "",
    val cityName: String = "",
    val letter: String = "",
    val spotCount: Int = 0,
)
