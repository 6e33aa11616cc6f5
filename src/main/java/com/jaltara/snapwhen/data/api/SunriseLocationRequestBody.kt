package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

/**
 * 日出地点请求体（JSON 序列化），所有字段均为必填。
 *
 * @property address 地址描述/名称。
 * @property latitude 纬度。
 * @property longitude 经度。
 * @property date 日期字符串。
 * @property radius 半径。
 * @property recordId 记录 id。
 */
@Serializable
internal data class SunriseLocationRequestBody(
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val date: String,
    val radius: Double,
    val recordId: String,
)
