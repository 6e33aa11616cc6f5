/*
 * Four serializable scores for moon visibility, each nullable and null by default, so decoded
 * input may omit any.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MoonVisibilityFactors(
    val cloudScore: Double? = null,
    val visibilityScore: Double? = null,
    val lightPollutionScore: Double? = null,
    val clarityScore: Double? = null,
)
