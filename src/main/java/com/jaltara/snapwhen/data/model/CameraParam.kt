/*
 * Serializable label, value and desc triple, where a missing key decodes as an empty string.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CameraParam(
    val label: String = "",
    val value: String = "",
    val desc: String = ""
)
