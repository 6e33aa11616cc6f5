/*
 * Serializable habit statistics: streak counts, total days, activity labels and a list of activity
 * bars.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding accepts input that omits any of them.
 */
@Serializable
data class StatsHabit(
    val currentStreak: Int = 0,
    val maxStreak: Int = 0,
    val totalDays: Int = 0,
    val activityUnit: String = "",
    val activityTitle: String = "",
    val activity: List<StatsActivityBar> = emptyList()
)
