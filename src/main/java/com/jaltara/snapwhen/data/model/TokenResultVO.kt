package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

// Token 结果
@Serializable
data class TokenResultVO(
    val accessToken: String = "",
    val refreshToken: String = "",
    val expiresIn: Long = 0,
    // 可选字段，默认 null
    val isNewUser: Boolean? = null,
    val signSecret: String? = null,
    val signSecretExpire: Long? = null
)
