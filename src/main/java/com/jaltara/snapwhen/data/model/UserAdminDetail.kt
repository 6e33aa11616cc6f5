package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 管理员用户详情（脱敏） */
@Serializable
data class UserAdminDetail(
    val id: String = "",
    val displayId: String = "",
    val nickname: String = "",
    val phoneMasked: String = "",
    val emailMasked: String = "",
    val avatarUrl: String = "",
    val bio: String = "",
    val role: Int = 0,
    val status: Int = 0,
    val verified: Int = 0,
    val loginFailCount: Int = 0,
    val lockUntil: String = "",
    val lastLoginAt: String = "",
    val lastLoginIpMasked: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    val predictionCount: Int = 0,
    val photoCount: Int = 0,
    val feedbackCount: Int = 0,
)
