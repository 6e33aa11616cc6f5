/*
 * Serializable level-and-text pair; the defaults let either field be missing when it is decoded.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CompositionSuggestion(
    val level: String = "",
    val text: String = ""
)
