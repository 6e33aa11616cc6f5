/*
 * Carries one impact entry's display text, numeric raw impact and severity.
 */
package com.jaltara.snapwhen.ui.page.prediction

data class RawImpactItem(
    val icon: String,
    val title: String,
    val metricText: String,
    val description: String,
    val rawImpact: Double,
    val severity: String
)
