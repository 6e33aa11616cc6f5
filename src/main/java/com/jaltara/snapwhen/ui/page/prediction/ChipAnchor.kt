/*
 * Immutable value holding one horizontal position plus a top and bottom vertical bound, compared
 * field by field.
 */
package com.jaltara.snapwhen.ui.page.prediction

data class ChipAnchor(
    val x: Float,
    val top: Float,
    val bottom: Float,
)
