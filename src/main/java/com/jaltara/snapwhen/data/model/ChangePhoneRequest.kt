/*
 * Serializable request body of three strings, each defaulting to empty, so kotlinx decoding
 * accepts missing keys.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangePhoneRequest(
    val passwordEnc: String = "",   // 密码（加密）
    val newPhoneEnc: String = "",   // 新手机号（加密）
    val code: String = "",          // 验证码
)
