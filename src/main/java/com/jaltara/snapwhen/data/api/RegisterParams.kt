package com.jaltara.snapwhen.data.api

/**
 * 注册参数。
 */
data class RegisterParams(
    val phone: String,
    val password: String,
    val nickname: String,
    val smsCode: String,
    val email: String? = null,
    /** 设备指纹（可选）。 */
    val deviceFingerprint: String? = null,
)
