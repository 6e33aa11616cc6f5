/*
 * Holds one feedback entry's summary fields as a kotlinx-serializable data class.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that leaves any field out.
 */
@Serializable
data class FeedbackAdminItem(
    val id: Long = 0,
    val feedbackId: String = "",
    val userId: String = "",
    val userNickname: String = "",
    val userDisplayId: String = "",
    val title: String = "",
    val type: String = "",
    val status: String = "",
    val contact: String = "",
    val createdAt: String = "",
    val hasReply: Boolean = false,
)
