package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 逆地理编码结果：坐标 → 地址文本 */
@Serializable
data class ReverseGeocodeResult(
    val success: Boolean = false,
    val address: String = "",
    val city: String = "",
    val district: String = "",
    val place: String = "",
)
