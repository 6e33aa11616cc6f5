/*
 * Serializable login payload of four strings: phoneEnc, passwordEnc, nonce and timestamp.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val phoneEnc: String,
    val passwordEnc: String,
    val nonce: String,
    val timestamp: String,
)
