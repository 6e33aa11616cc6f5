package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 手机号 + 验证码登录请求体。
 */
@Serializable
data class PhoneLoginRequest(
    val phoneEnc: String,
    val smsCode: String,
    val platform: String,
    val nonce: String,
    val timestamp: String,
    val deviceFingerprint: String? = null,
    val wechatCode: String? = null,
)
