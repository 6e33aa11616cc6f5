/*
 * Defines three string labels for task types: sunset, sunrise and all.
 */
package com.jaltara.snapwhen.data.model

/** 任务类型标签 */
object StatsTrack {
    const val SUNSET = "sunset"
    const val SUNRISE = "sunrise"
    const val ALL = "all"
}
