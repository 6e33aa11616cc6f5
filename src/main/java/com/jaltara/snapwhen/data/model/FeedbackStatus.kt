/*
 * Status codes for feedback, kept as plain strings; FeedbackStatusConfig maps each one to its
 * display label and colors.
 */
package com.jaltara.snapwhen.data.model

/** 反馈状态常量 */
object FeedbackStatus {
    const val PENDING = "pending"
    const val PROCESSING = "processing"
    const val REPLIED = "replied"
    const val RESOLVED = "resolved"

    const val DRAFT = "draft"
}
