/*
 * Holds the sunrise feature's settings as an immutable value that kotlinx.serialization can encode
 * and decode; every field has a default, so a partial payload still decodes.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * List fields default to null rather than empty, so a missing list can be told apart from an empty
 * one.
 */
@Serializable
data class SunriseConfig(
    val enabled: Boolean = false,
    val sunriseEnabled: Boolean = false,
    val modeFilterEnabled: Boolean = false,
    val supportedModes: List<String>? = null,
    val minLeadMinutes: Double = 0.0,
    val notifyPresets: List<SunriseNotifyPreset>? = null,
    val sceneTags: List<String>? = null,
    val maxForecastDays: Double = 0.0,
    val dailyEvaluateLimit: Double = 0.0,
    val todaySunriseTime: String? = null,
    val tomorrowSunriseTime: String? = null,
    val defaultTargetDate: String? = null
)
