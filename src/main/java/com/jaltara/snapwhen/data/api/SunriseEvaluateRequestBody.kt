package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

/**
 * 日出评估请求体（JSON 序列化）。
 *
 * @property address 必填，地址描述/名称。
 * @property date 必填，日期字符串。
 * @property favoriteLocationId 可选，收藏地点 id。
 * @property longitude 可选，经度。
 * @property latitude 可选，纬度。
 */
@Serializable
internal data class SunriseEvaluateRequestBody(
    val address: String,
    val date: String,
    val favoriteLocationId: Long? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
)
