/*
 * Lowercase string codes for notice categories, matched by value in NoticeTypeConfig lookups.
 */
package com.jaltara.snapwhen.data.model

// ==================== 常量定义 ====================
/**
 * 通知中心 - 通知类型常量
 */
object NoticeType {
    const val SYSTEM = "system"
    const val ACTIVITY = "activity"
    const val PREDICTION = "prediction"
}
