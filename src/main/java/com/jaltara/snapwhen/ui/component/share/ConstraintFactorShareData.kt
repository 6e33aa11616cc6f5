/*
 * Immutable holder of three strings (icon, text and metric), compared by value.
 */
package com.jaltara.snapwhen.ui.component.share

data class ConstraintFactorShareData(
    val icon: String,
    val text: String,
    val metric: String,
)
