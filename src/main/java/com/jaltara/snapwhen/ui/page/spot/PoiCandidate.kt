package com.jaltara.snapwhen.ui.page.spot

/**
 * POI 候选点：坐标、名称、地址及所在城市、区县。
 */
data class PoiCandidate(
    val lat: Double,
    val lng: Double,
    val name: String,
    val address: String,
    val city: String,
    val district: String,
)
