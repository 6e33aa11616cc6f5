package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 日志详情的完整字段（含 userAgent / clientIpFull / failReason / costMs）
 */
@Serializable
data class LogAdminDetail(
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
    val userAgent: String = "",
    val clientIpFull: String = "",
    val failReason: String = "",
    val costMs: Double = 0.0
)
