/*
 * String codes for the three feedback categories, compared against FeedbackTypeInfo.type in
 * FeedbackTypeConfig.
 */
package com.jaltara.snapwhen.data.model

/** 反馈类型常量 */
object FeedbackType {
    const val FEATURE = "feature"
    const val EXPERIENCE = "experience"
    const val BUG = "bug"
}
