/*
 * Holds one serializable snapshot of a morning mist estimate for a site, with its probability,
 * fog-top and elevation figures, component scores and optional verdict and advice text.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that lacks a field still succeeds, giving a
 * not-applicable result with zero scores, risk "none" and null elevations.
 */
@Serializable
data class MorningMistAssessment(
    val applicable: Boolean = false,
    val probability: Double = 0.0,
    val fogTopEstimateMeters: Double? = null,
    val fogTopSource: String? = null,
    val siteElevationMeters: Double? = null,
    val basinMinElevationMeters: Double? = null,
    val reliefMeters: Double? = null,
    val marginMeters: Double? = null,
    val risk: String = "none",
    val waterVaporScore: Double = 0.0,
    val stabilityScore: Double = 0.0,
    val coolingScore: Double = 0.0,
    val seaOfCloudsScore: Double = 0.0,
    val steamFogProbability: Double = 0.0,
    val verdict: String? = null,
    val advice: String? = null
)
