package com.jaltara.snapwhen.domain.util

/**
 * 预测类型字面量常量。
 */
const val PREDICT_TYPE_SUNRISE = "sunrise"
const val PREDICT_TYPE_SUNSET = "sunset"

/**
 * 将 raw 值标准化为 "sunrise" 或 "sunset"。
 * 判断逻辑：仅 raw == "sunrise" 判为日出，其余（含 null/空/未知）均视为日落。
 */
fun normalizePredictType(raw: String?): String {
    // Exact, case-sensitive match: "Sunrise", " sunrise", null or "all" all become sunset.
    return if (raw == PREDICT_TYPE_SUNRISE) PREDICT_TYPE_SUNRISE else PREDICT_TYPE_SUNSET
}

/**
 * 判断 predictType 是否为日出类型。
 * 日落类型 = !isSunriseType(raw)。
 */
fun isSunriseType(predictType: String?): Boolean =
    normalizePredictType(predictType) == PREDICT_TYPE_SUNRISE

/**
 * 标准化预测类型模式（全部/仅日出/仅日落）。
 * 仅允许 [PredictTypeMode.ALL]、[PredictTypeMode.SUNRISE]、[PredictTypeMode.SUNSET]，其余值回退为 [PredictTypeMode.ALL]。
 */
fun normalizePredictTypeMode(raw: String?): String = when (raw) {
    // Unlike normalizePredictType, null or unknown input falls back to ALL, not sunset.
    PredictTypeMode.SUNRISE -> PredictTypeMode.SUNRISE
    PredictTypeMode.SUNSET -> PredictTypeMode.SUNSET
    else -> PredictTypeMode.ALL
}
