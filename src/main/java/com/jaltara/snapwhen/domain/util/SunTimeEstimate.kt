/*
 * Carries the estimated sunrise and sunset as HH:mm text, plus the coordinates actually used.
 */
package com.jaltara.snapwhen.domain.util

data class SunTimeEstimate(
    val sunrise: String,
    val sunset: String,
    val latitude: Double,
    val longitude: Double
)
