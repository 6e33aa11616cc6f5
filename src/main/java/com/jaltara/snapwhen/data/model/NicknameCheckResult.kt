/*
 * Serializable nickname availability result; absent JSON fields default to unavailable with no
 * reason.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NicknameCheckResult(
    val available: Boolean = false,
    val reason: String? = null,
)
