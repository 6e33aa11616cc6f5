/*
 * Holds four numeric scores, a chosen scene, an optional name and advice text as one serializable
 * value.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, decoding input that lacks some fields still succeeds,
 * yielding zero scores and empty strings.
 */
@Serializable
data class SceneFitness(
    val fireCloudScore: Double = 0.0,
    val sunDiscScore: Double = 0.0,
    val silhouetteScore: Double = 0.0,
    val timelapseScore: Double = 0.0,
    val bestScene: String = "",
    val bestSceneName: String? = null,
    val advice: String = ""
)
