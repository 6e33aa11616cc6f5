/*
 * Holds dawn twilight times, blue, golden and shooting windows, a description and a verdict in one
 * kotlinx-serializable record.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding still succeeds when a key is absent, and a null
 * worthShooting stays distinct from false.
 */
@Serializable
data class DawnAnalysis(
    val astronomicalDawn: String? = null,
    val nauticalDawn: String? = null,
    val civilDawn: String? = null,
    val blueHour: TimeWindow? = null,
    val goldenHour: TimeWindow? = null,
    val shootingWindow: TimeWindow? = null,
    val description: String? = null,
    val worthShooting: Boolean? = null,
)
