/*
 * Lowercase string codes for which users a notice is aimed at.
 */
package com.jaltara.snapwhen.data.model

/**
 * 通知中心 - 通知目标受众常量
 */
object NoticeTargetAudience {
    const val ACTIVE = "active"
    const val ALL = "all"
    const val SELECTED = "selected"
}
