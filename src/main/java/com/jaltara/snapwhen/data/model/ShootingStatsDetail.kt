/*
 * Carries one statistics result for a chosen period and track, grouping the overview, funnel,
 * trend, distribution, habit, location, recent-shooting and share sections into a single
 * serializable value.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills absent keys from them during
 * decoding; trackCompare is the only nullable section and stays null when absent.
 */
@Serializable
data class ShootingStatsDetail(
    val period: String = "month",
    val track: String = "all",
    val dateRange: String = "",
    val emptyState: String = "",

    // 核心数据
    val overview: StatsOverview = StatsOverview(),
    val trackCompare: StatsTrackCompare? = null,
    val funnel: StatsFunnel = StatsFunnel(),
    val scoreTrend: StatsTrend = StatsTrend(),
    val sceneDistribution: StatsSceneDistribution = StatsSceneDistribution(),
    val timePeriodDistribution: StatsTimePeriod = StatsTimePeriod(),
    val scoreDistribution: StatsScoreDistribution = StatsScoreDistribution(),
    val habit: StatsHabit = StatsHabit(),
    val topLocations: List<StatsTopLocation> = emptyList(),
    val recentShootings: List<StatsRecentShooting> = emptyList(),

    // 分享数据
    val share: StatsShare = StatsShare()
)
