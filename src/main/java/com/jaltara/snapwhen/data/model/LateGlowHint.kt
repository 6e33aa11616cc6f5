/*
 * Plain serializable value type for a hint; every field has a default, so all are optional.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Input that omits a key decodes to that field's default.
 */
@Serializable
data class LateGlowHint(
    val stayLonger: Boolean = false,
    val type: String = "",
    val until: String? = null,
    val label: String? = null,
    val reason: String? = null
)
