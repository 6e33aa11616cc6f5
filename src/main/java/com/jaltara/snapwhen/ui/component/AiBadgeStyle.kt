/*
 * Defines the string keys for AiBadge's style parameter, which are matched by exact value.
 */
package com.jaltara.snapwhen.ui.component

object AiBadgeStyle {
    const val SOLID = "solid"
    const val GRADIENT = "gradient"
    const val LIGHT = "light"
}
