/*
 * A serializable record holding a numeric score, a verdict text and four optional text fields.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills in any key the input omits.
 */
@Serializable
data class WakeUpAdvice(
    val worthGettingUpScore: Double = 0.0,
    val verdict: String = "",
    val departBefore: String? = null,
    val wakeUpAt: String? = null,
    val arriveBy: String? = null,
    val reason: String? = null,
)
