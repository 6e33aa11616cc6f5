/*
 * Immutable value holder of three doubles, high, mid and low, compared by value.
 */
package com.jaltara.snapwhen.ui.component.share

data class CloudShareData(
    val high: Double,
    val mid: Double,
    val low: Double,
)
