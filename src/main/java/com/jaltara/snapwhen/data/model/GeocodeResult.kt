/*
 * Serializable geocoding outcome; every field has a default, so JSON missing any key still
 * decodes.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GeocodeResult(
    val success: Boolean = false,
    val ambiguous: Boolean = false,
    val coords: List<Double>? = null,
    val candidates: List<GeocodeCandidate>? = null,
    val message: String? = null
)
