/*
 * Carries temperature and dew point readings with equipment risk flags, a level label and optional
 * advice.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any of these keys.
 */
@Serializable
data class EquipmentRisk(
    val temperatureC: Double = 0.0,
    val dewPointC: Double = 0.0,
    val dewPointSpread: Double = 0.0,
    val lensFogRisk: Boolean = false,
    val frostRisk: Boolean = false,
    val lowTemperatureRisk: Boolean = false,
    val riskLevel: String = "",
    val advice: String? = null
)
