/*
 * Carries predicted primary and secondary colors, intensity, gradient and duration as serializable
 * data.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input with absent fields.
 */
@Serializable
data class ColorPrediction(
    val primaryColors: List<String> = emptyList(),
    val secondaryColors: List<String> = emptyList(),
    val colorIntensity: String = "",
    val gradientType: String = "",
    val colorDuration: TimeWindow = TimeWindow()
)
