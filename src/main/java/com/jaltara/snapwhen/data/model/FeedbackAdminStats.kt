package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 反馈统计信息 — 管理后台概览
 */
@Serializable
data class FeedbackAdminStats(
    val totalFeedbacks: Int = 0,
    val pendingCount: Int = 0,
    val todayNew: Int = 0,
    val typeDistribution: Map<String, Int> = emptyMap(),
    val statusDistribution: Map<String, Int> = emptyMap(),
)
