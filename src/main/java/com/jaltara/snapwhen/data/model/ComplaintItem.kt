/*
 * Holds one complaint record as a kotlinx.serialization value, with targetSnapshot kept as an
 * untyped JsonObject.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so JSON that lacks any key still decodes, as an empty string or
 * list, or null.
 */
@Serializable
data class ComplaintItem(
    val complaintId: String = "",
    val targetType: String = "",
    val targetId: String = "",
    val reasonType: String = "",
    val content: String = "",
    val evidence: List<String> = emptyList(),
    val status: String = "",
    val disposal: String? = null,
    val handleResult: String? = null,
    val source: String? = null,
    val targetSnapshot: JsonObject? = null,
    val createdAt: String = "",
    val handledAt: String? = null
)
