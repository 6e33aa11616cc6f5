/*
 * Defines the three allowed prediction type modes; normalizePredictTypeMode maps any other value
 * to ALL.
 */
package com.jaltara.snapwhen.domain.util

/**
 * 预测类型模式常量：「全部 / 仅日出 / 仅日落」。
 */
object PredictTypeMode {
    const val ALL = "all"
    const val SUNRISE = "sunrise"
    const val SUNSET = "sunset"
}
