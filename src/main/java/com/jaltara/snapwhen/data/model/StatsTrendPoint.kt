/*
 * One labelled trend point; hasData tells a real average apart from the default zero score.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsTrendPoint(
    val label: String = "",
    val avgScore: Double = 0.0,
    val hasData: Boolean = false
)
