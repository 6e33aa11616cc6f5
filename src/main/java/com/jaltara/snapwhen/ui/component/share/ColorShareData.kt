/*
 * Pairs a color name with its hex value, which is stored as a Long.
 */
package com.jaltara.snapwhen.ui.component.share

data class ColorShareData(
    val name: String,
    val hex: Long,
)
