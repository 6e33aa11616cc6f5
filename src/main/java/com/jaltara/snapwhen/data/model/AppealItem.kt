package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 申诉条目
 * 后端字段：appealId, complaintId, content, evidence, status, handleResult, disposalSnapshot, expectHandleAt, createdAt, handledAt
 */
@Serializable
data class AppealItem(
    val appealId: String = "",
    val complaintId: String = "",
    val content: String = "",
    val evidence: List<String> = emptyList(),
    val status: String = "",
    val handleResult: String? = null,
    val disposalSnapshot: kotlinx.serialization.json.JsonObject? = null,
    val expectHandleAt: String? = null,
    val createdAt: String = "",
    val handledAt: String? = null,
)
