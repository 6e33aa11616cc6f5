package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 赏月评估结果
 */
@Serializable
data class MoonEvaluateResult(
    val date: String = "",
    val score: Double = 0.0,
    val level: String = "",
    val moonInfo: MoonInfo? = null,
    val phase: MoonPhase? = null,
    val visibilityScore: Double? = null,
    val moonlightScore: Double? = null,
    val bortleScale: Double? = null,
    val bestViewingWindow: MoonTimeWindow? = null,
    val visibility: MoonVisibilityFactors? = null,
    val viewingSpotRecommendations: List<MoonViewingSpot>? = null,
    val isMidAutumn: Boolean? = null
)
