/*
 * Holds one feedback record, covering its submitter, content, screenshot list, status and reply,
 * as a serializable value with its timestamps kept as plain strings.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional; input that
 * omits a field decodes to 0, an empty string or an empty list.
 */
@Serializable
data class FeedbackAdminDetail(
    val id: Long = 0,
    val feedbackId: String = "",
    val userId: String = "",
    val userNickname: String = "",
    val userDisplayId: String = "",
    val title: String = "",
    val type: String = "",
    val content: String = "",
    val screenshots: List<String> = emptyList(),
    val contact: String = "",
    val status: String = "",
    val reply: String = "",
    val replyBy: String = "",
    val replyAt: String = "",
    val createdAt: String = "",
    val updatedAt: String = ""
)
