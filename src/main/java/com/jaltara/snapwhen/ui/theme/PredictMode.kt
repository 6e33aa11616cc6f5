/*
 * Plain string keys naming the moon, sunrise and sunset prediction modes.
 */
package com.jaltara.snapwhen.ui.theme

object PredictMode {
    const val MOON = "moon"
    const val SUNRISE = "sunrise"
    const val SUNSET = "sunset"
}
