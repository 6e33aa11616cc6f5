/*
 * Holds one recorded API call: its request URL, response body, status code and duration.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization decodes JSON even when any key is absent.
 */
@Serializable
data class ApiSnapshot(
    val id: String = "",
    val apiProvider: String = "",
    val apiEndpoint: String = "",
    val requestUrl: String = "",
    val responseBody: String = "",
    val statusCode: Int = 0,
    val durationMs: Double = 0.0,
    val createdAt: String = ""
)
