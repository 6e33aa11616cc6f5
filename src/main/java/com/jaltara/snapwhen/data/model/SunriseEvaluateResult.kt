/*
 * Holds one sunrise evaluation as a serializable data class: an overall score and level, timing,
 * sky, air and scene assessments built from nested model types, and a closing group of record,
 * location, date and shift fields.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional when
 * decoding. A missing score, sunriseTime or sceneFitness becomes 0.0, an empty string or a default
 * SunriseSceneFitness rather than null, so these fields cannot tell an absent value from a real
 * zero or empty value. Missing nullable fields decode as null.
 */
@Serializable
data class SunriseEvaluateResult(
    val score: Double = 0.0,
    val level: String = "",
    val sunriseTime: String = "",
    val visibleSunriseTime: String? = null,
    val astronomicalSunrise: String? = null,
    val sunriseAzimuth: Double = 0.0,
    val eastTerrainOffsetMinutes: Double? = null,
    val goldenHour: TimeWindow? = null,
    val blueHour: TimeWindow? = null,
    val morningProbability: SunsetProbability? = null,
    val cloudAnalysis: CloudAnalysis? = null,
    val aqi: AQI? = null,
    val humidity: Double? = null,
    val clarityScore: Double = 0.0,
    val glare: Glare? = null,
    val timelapseAdvice: TimelapseAdvice? = null,
    val wind: Wind? = null,
    val convectiveStability: ConvectiveStability? = null,
    val sceneFitness: SunriseSceneFitness = SunriseSceneFitness(),
    val peakMoment: SunrisePeakMoment? = null,
    val colorPrediction: ColorPrediction? = null,
    val burnskyIntensity: BurnskyIntensity? = null,
    val shootingSuccess: ShootingSuccess? = null,
    val uncertainty: UncertaintyAnalysis? = null,
    val scoreConstraint: String? = null,
    val sceneReminder: String? = null,
    val coverageNotice: CoverageNotice? = null,
    val morningMist: MorningMistAssessment? = null,
    val nearGroundClarity: NearGroundClarity? = null,
    val equipmentRisk: EquipmentRisk? = null,
    val wakeUpAdvice: WakeUpAdvice? = null,
    val sceneTags: List<String>? = null,
    val dawnAnalysis: DawnAnalysis? = null,

    val recordId: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val predictionToken: String? = null,
    val targetDate: String? = null,
    val autoShifted: Boolean? = null,
    val shiftNotice: String? = null
)
