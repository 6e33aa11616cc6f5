/*
 * Guest login request body holding a nonce and a timestamp string.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GuestLoginRequest(
    val nonce: String,
    val timestamp: String
)
