/*
 * String keys for three kinds of tip icon: lightbulb, warning, info.
 */
package com.jaltara.snapwhen.domain.util

object TipIcon {
    const val LIGHTBULB = "lightbulb"
    const val WARNING = "warning"
    const val INFO = "info"
}
