/*
 * Serializable request body carrying an uploaded photo's object key plus optional shoot time,
 * place, sentiment, tags and description.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a body that omits any field.
 */
@Serializable
data class PhotoUploadCompleteRequest(
    val objectKey: String = "",
    val shootAddress: String? = null,
    val shootTime: String? = null,
    val sentiment: Int? = null,
    val issueTags: String? = null,
    val description: String? = null,
)
