package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 日志列表项（详情字段见 [LogAdminDetail]） */
@Serializable
data class LogAdminItem(
    val id: String = "",
    val userId: String = "",
    val userDisplayName: String = "",
    val subject: String = "",
    val action: String = "",
    val actionLabel: String = "",
    val category: String = "",
    val result: String = "",
    val clientIp: String = "",
    val createdAt: String = "",
    val target: String = "",
)
