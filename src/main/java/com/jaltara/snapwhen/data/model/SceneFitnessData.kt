/*
 * Serializable set of four scene scores plus the best scene; every field has a default, so
 * decoding accepts missing keys.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SceneFitnessData(
    val fireCloudScore: Double = 0.0,
    val sunDiscScore: Double = 0.0,
    val silhouetteScore: Double = 0.0,
    val timelapseScore: Double = 0.0,
    val bestScene: String = "",
    val bestSceneName: String? = null
)
