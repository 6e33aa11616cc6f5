package com.jaltara.snapwhen.domain.util

/** 一条地理编码地址的各级明细，字段可缺省 */
data class GeoAddress(
    val roadName: String? = null,
    val premises: String? = null,
    val placeName: String? = null,
    val subLocality: String? = null
)
