/*
 * String codes for a notice's publish state, stored as lowercase values.
 */
package com.jaltara.snapwhen.data.model

/**
 * 通知中心 - 通知状态常量
 */
object NoticeStatus {
    const val PUBLISHED = "published"
    const val DRAFT = "draft"
}
