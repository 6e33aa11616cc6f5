/*
 * Track strings that StatsTheme and uploadPhotoText match exactly.
 */
package com.jaltara.snapwhen.ui.theme

/**
 * 统计页轨道取值：日落 / 日出 / 全轨。
 */
object StatsTrack {
    const val SUNSET = "sunset"
    const val SUNRISE = "sunrise"
    const val ALL = "all"
}
