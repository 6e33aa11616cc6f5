/*
 * Holds one photo record for serialization; every field has a default, so decoding still succeeds
 * when any field is missing.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PredictionPhoto(
    val fileId: String = "",
    val url: String = "",
    val thumbnailUrl: String? = null,
    val shootDate: String = "",
    val shootAddress: String? = null,
    val shootTime: String? = null
)
