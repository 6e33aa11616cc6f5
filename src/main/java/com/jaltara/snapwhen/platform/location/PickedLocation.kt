package com.jaltara.snapwhen.platform.location

/** 地图选点结果 */
data class PickedLocation(
    val lat: Double,
    val lng: Double,
    val address: String,      // 完整格式化地址
    val placeName: String = "", // POI 名称（如"龙湖天街"）
    val cityName: String = "",  // 城市名（如"福州市"）
    val districtName: String = "" // 区县（如"鼓楼区"）
)
