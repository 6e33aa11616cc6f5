/*
 * Holds one location result as GCJ-02 coordinates, accuracy in metres, a precision flag and the
 * provider name.
 */
package com.jaltara.snapwhen.platform.location

/**
 * accuracyM is Float.MAX_VALUE when the fix has no accuracy, and precise means accuracy of 100 m
 * or better.
 */
data class LocationFix(
    val lat: Double,
    val lng: Double,
    val accuracyM: Float,
    val precise: Boolean,
    val source: String,
)
