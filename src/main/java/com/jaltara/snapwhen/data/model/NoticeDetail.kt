/*
 * Holds one notice as a kotlinx serializable data class; any field missing from the input decodes
 * to its default.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Only bizType and bizId can be null; the other fields default to an empty string, a fixed label,
 * or 0.
 */
@Serializable
data class NoticeDetail(
    val noticeId: String = "",
    val title: String = "",
    val content: String = "",
    val type: String = "system",
    val createdByNickname: String = "",
    val createdBySource: String = "admin",
    val publishedAt: String = "",
    val isRead: Int = 0,
    val bizType: String? = null,
    val bizId: String? = null
)
