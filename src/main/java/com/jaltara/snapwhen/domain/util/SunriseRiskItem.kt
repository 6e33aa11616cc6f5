/*
 * Immutable value pairing an icon and text with a warn flag, compared by value.
 */
package com.jaltara.snapwhen.domain.util

data class SunriseRiskItem(
    val icon: String,
    val text: String,
    val warn: Boolean
)
