package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 通知中心 - 指定接收人搜索结果
 */
@Serializable
data class NoticeSearchUser(
    val userId: String = "",
    val nickname: String = "",
    val displayId: String? = null,
    val avatarUrl: String? = null,
)
