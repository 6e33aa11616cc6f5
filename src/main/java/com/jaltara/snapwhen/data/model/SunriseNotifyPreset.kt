/*
 * Serializable preset with a code, name, minute offset and default-enabled flag.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input missing any field.
 */
@Serializable
data class SunriseNotifyPreset(
    val code: String = "",
    val name: String = "",
    val offsetMinutes: Double = 0.0,
    val enabledByDefault: Boolean = false,
)
