/*
 * Holds a password-reset request for kotlinx.serialization; timestamp and nonce are strings.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val phoneEnc: String,
    val newPasswordEnc: String,
    val smsCode: String,
    val nonce: String,
    val timestamp: String
)
