/*
 * Holds a sunrise forecast as five scene scores, each with an optional level label, plus optional
 * weights, a best-scene pick and advice text.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization can decode input that leaves any of them
 * out.
 */
@Serializable
data class SunriseSceneFitness(
    val fireCloudScore: Double = 0.0,
    val fireCloudLevel: String? = null,
    val sunDiscScore: Double = 0.0,
    val sunDiscLevel: String? = null,
    val seaOfCloudsScore: Double = 0.0,
    val seaOfCloudsLevel: String? = null,
    val timelapseScore: Double = 0.0,
    val timelapseLevel: String? = null,
    val silhouetteScore: Double = 0.0,
    val silhouetteLevel: String? = null,
    val weights: DimensionWeights? = null,
    val bestScene: String? = null,
    val bestSceneName: String? = null,
    val advice: String? = null
)
