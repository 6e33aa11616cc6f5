/*
 * Serializable request body bundling a spot share's source record, text, photo URLs, address and
 * coordinates.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that omits any of them.
 */
@Serializable
data class SaveSpotShareRequest(
    val sourceRecordId: String = "",
    val title: String = "",
    val remark: String = "",
    val photoUrls: List<String> = emptyList(),
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    val address: String = "",
)
