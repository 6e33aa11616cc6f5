package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 常用地点 */
@Serializable
data class FavoriteLocation(
    val id: Long = 0L,
    val alias: String = "",
    val address: String = "",
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    val isDefault: Boolean = false,
)
