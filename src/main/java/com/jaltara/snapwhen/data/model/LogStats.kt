/*
 * Serializable summary of today's log counts, success rate, per-category counts and a list of
 * daily trend entries.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to zero or empty.
 */
@Serializable
data class LogStats(
    val todayTotal: Int = 0,
    val todaySuccess: Int = 0,
    val todayFail: Int = 0,
    val successRate: Double = 0.0,
    val categoryCounts: Map<String, Int> = emptyMap(),
    val trend: List<LogDailyTrend> = emptyList()
)
