/*
 * Value-equal holder of icon and text strings plus a warn flag.
 */
package com.jaltara.snapwhen.ui.page.home

internal data class SunsetRiskItem(
    val icon: String,
    val text: String,
    val warn: Boolean,
)
