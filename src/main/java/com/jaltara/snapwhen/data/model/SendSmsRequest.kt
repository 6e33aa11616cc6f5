/*
 * Serializable payload: phoneEnc, nonce and timestamp strings, plus an optional scene that is null
 * by default.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SendSmsRequest(
    val phoneEnc: String,
    val nonce: String,
    val timestamp: String,
    val scene: String? = null
)
