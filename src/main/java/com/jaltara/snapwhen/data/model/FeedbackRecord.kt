/*
 * Serializable record of one feedback entry; because every property has a default,
 * kotlinx.serialization fills any absent key with it when decoding.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Timestamps and screenshots stay plain strings, unparsed.
 */
@Serializable
data class FeedbackRecord(
    val feedbackId: String = "",
    val title: String = "",
    val type: String = "feature",
    val status: String = "pending",
    val reply: String = "",
    val createdAt: String = "",
    val content: String = "",
    val screenshots: List<String> = emptyList(),
    val contact: String = "",
    val replyAt: String = ""
)
