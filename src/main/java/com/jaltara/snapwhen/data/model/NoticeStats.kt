package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 通知中心 - 统计信息
 */
@Serializable
data class NoticeStats(
    val unreadCount: Int = 0,
    val totalCount: Int = 0,
)
