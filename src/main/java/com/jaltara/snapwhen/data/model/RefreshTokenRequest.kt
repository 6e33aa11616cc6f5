/*
 * Kotlinx-serializable wrapper for one refresh token string; decoding requires the field because
 * it has no default.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String
)
