/*
 * Holds prediction filter criteria: datePreset defaults to "all" and sort to "desc", while every
 * other criterion stays null until it is set.
 */
package com.jaltara.snapwhen.data.model

data class PredictionFilter(
    val datePreset: String = "all",
    val status: String? = null,
    val scene: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val minScore: Double? = null,
    val maxScore: Double? = null,
    val location: String? = null,
    val sort: String = "desc",
    val mode: String? = null,
)
