/*
 * Serializable display data for one feedback status: a label plus a text color and a background
 * color, kept as strings.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackStatusInfo(
    val label: String = "",
    val color: String = "",
    val bgColor: String = ""
)
