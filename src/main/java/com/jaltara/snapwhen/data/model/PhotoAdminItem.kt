package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 管理后台照片 */
@Serializable
data class PhotoAdminItem(
    val id: String = "",
    val userId: String = "",
    val userNickname: String = "",
    val userDisplayId: String = "",
    val thumbnailUrl: String = "",
    val accessUrl: String = "",
    val originalName: String = "",
    val bizType: String = "",
    val bizId: String = "",
    val fileSize: Double = 0.0,
    val createdAt: String = ""
)
