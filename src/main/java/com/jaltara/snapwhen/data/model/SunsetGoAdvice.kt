/*
 * Serializable sunset advice record; every field has a default, so absent keys decode as zero or
 * empty.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SunsetGoAdvice(
    val worthGoingScore: Double = 0.0,
    val verdict: String = "",
    val arriveBy: String = "",
    val departBefore: String = "",
    val positionTip: String = "",
    val reason: String = ""
)
