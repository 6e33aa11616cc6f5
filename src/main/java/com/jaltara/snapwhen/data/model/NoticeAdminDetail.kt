/*
 * Holds the admin-facing detail of one notice as a kotlinx-serializable value, pairing its text
 * and metadata with delivery and read counts.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field; timestamps stay
 * raw strings and are not parsed here.
 */
@Serializable
data class NoticeAdminDetail(
    val noticeId:             String = "",
    val title:                String = "",
    val content:              String = "",
    val type:                 String = "",
    val targetAudience:       String = "",
    val status:               String = "",
    val createdBy:            String = "",
    val createdByNickname:    String = "",
    val createdBySource:      String = "",
    val publishedAt:          String = "",
    val createdAt:            String = "",
    val deliveredCount:       Int    = 0,
    val readCount:            Int    = 0
)
