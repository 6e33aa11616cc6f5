/*
 * Serializable result of publishing a notice; its defaults let kotlinx decode responses that lack
 * any of its keys.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NoticePublishResult(
    val noticeId: String = "",
    val deliveredCount: Int = 0,
    val publishedAt: String = ""
)
