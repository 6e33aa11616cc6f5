/*
 * Carries one labeled numeric sub-metric together with its color, held as a Long.
 */
package com.jaltara.snapwhen.ui.component.share

data class SunriseSubMetricShareData(
    val label: String,
    val value: Double,
    val color: Long,
)
