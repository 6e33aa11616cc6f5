/*
 * Holds one notice's summary as a flat serializable record: its title, preview, type, audience,
 * status, creator, timestamps and delivered count.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default of an empty string or zero, so kotlinx decoding of input that omits
 * a field uses that default instead of failing.
 */
@Serializable
data class NoticeAdminItem(
    val noticeId:            String = "",
    val title:               String = "",
    val contentPreview:      String = "",
    val type:                String = "",
    val targetAudience:      String = "",
    val status:              String = "",
    val createdByNickname:   String = "",
    val createdBySource:     String = "",
    val publishedAt:         String = "",
    val createdAt:           String = "",
    val deliveredCount:      Int    = 0,
)
