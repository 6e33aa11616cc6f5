/*
 * Serializable record of one date's total and failed log counts; missing fields decode to
 * defaults.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LogDailyTrend(
    val date: String = "",
    val total: Int = 0,
    val fail: Int = 0
)
