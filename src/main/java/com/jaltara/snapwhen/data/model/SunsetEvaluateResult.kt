/*
 * Holds one sunset evaluation for a date as a serializable value: a score and level, timing
 * windows, weather and sky analyses, advice, and location and prediction identifiers. Nested
 * analysis types are embedded whole, so one decode yields the complete result.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any key. The
 * nullable sections default to null and must be null-checked, while the others fall back to empty
 * strings, zeros, empty lists or default-constructed objects. A missing score therefore reads as
 * 0.0 rather than failing.
 */
@Serializable
data class SunsetEvaluateResult(
    val date: String = "",
    val score: Double = 0.0,
    val level: String = "",
    val sunsetTime: String = "",
    val astronomicalSunset: String = "",
    val goldenHour: TimeWindow = TimeWindow(),
    val blueHour: TimeWindow = TimeWindow(),
    val sunsetAzimuth: Double = 0.0,
    val sunsetProbability: SunsetProbability = SunsetProbability(),
    val cloudAnalysis: CloudAnalysis = CloudAnalysis(),
    val aqi: AQI = AQI(),
    val humidity: Double = 0.0,
    val clarityScore: Double = 0.0,
    val shootingSuccess: ShootingSuccess = ShootingSuccess(),
    val uncertainty: UncertaintyAnalysis? = null,
    val glare: Glare = Glare(),
    val wind: Wind = Wind(),
    val convectiveStability: ConvectiveStability? = null,
    val burnskyIntensity: BurnskyIntensity = BurnskyIntensity(),
    val colorPrediction: ColorPrediction = ColorPrediction(),
    val scene: SceneAnalysis? = null,
    val sceneFitness: SceneFitness = SceneFitness(),
    val peakMoment: PeakMoment = PeakMoment(),
    val timeliness: com.jaltara.snapwhen.data.model.Timeliness? = null,
    val lateGlowHint: com.jaltara.snapwhen.data.model.LateGlowHint? = null,
    val coverageNotice: com.jaltara.snapwhen.data.model.CoverageNotice? = null,
    val timelapseAdvice: TimelapseAdvice = TimelapseAdvice(),
    val locationRecommendations: List<LocationRecommendation> = emptyList(),
    val scoreConstraint: String? = null,
    val sceneReminder: String? = null,
    val goAdvice: com.jaltara.snapwhen.data.model.SunsetGoAdvice? = null,
    /** 预测记录 id */
    val recordId: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val predictionToken: String? = null,
    /** 目标日期 */
    val targetDate: String? = null,
    /** 是否自动平移 */
    val autoShifted: Boolean? = null,
    /** 自动平移提示文案 */
    val shiftNotice: String? = null
)
