package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

// ─── 用户资料模型 ─────────────────────────────────────────────────────

@Serializable
data class UserProfileVO(
    val userId: String = "",
    val phone: String = "",
    val email: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    /** 用户角色，默认 2 */
    val role: Int = 2,
    /** 账户状态，默认 1 */
    val status: Int = 1,
)
