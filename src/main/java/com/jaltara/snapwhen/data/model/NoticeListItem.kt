/*
 * Serializable notice summary whose defaults let absent fields decode as empty strings, type
 * "system" and isRead 0.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NoticeListItem(
    val noticeId: String = "",
    val title: String = "",
    val type: String = "system",
    val contentPreview: String = "",
    val publishedAt: String = "",
    val isRead: Int = 0
)
