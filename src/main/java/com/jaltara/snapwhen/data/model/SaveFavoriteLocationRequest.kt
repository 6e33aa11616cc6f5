package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 新增 / 编辑常用地点的请求体 */
@Serializable
data class SaveFavoriteLocationRequest(
    val alias: String,
    val address: String,
    val longitude: Double,
    val latitude: Double,
    val isDefault: Boolean,
)
