/*
 * Holds one registration request's values as a data class that kotlinx.serialization can encode
 * and decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * The last three fields default to null, so callers may leave them out and decoding accepts input
 * without them.
 */
@Serializable
data class RegisterRequest(
    val phoneEnc: String,
    val passwordEnc: String,
    val nickname: String,
    val smsCode: String,
    val nonce: String,
    val timestamp: String,
    val emailEnc: String? = null,
    val deviceFingerprint: String? = null,
    val wechatCode: String? = null
)
