/*
 * Wraps a payload of any type T with a success flag and optional error details; absent fields
 * decode to their defaults.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiResultVO<T>(
    val success: Boolean = false,
    val data: T? = null,
    val error: String? = null,
    val errorCode: String? = null
)
