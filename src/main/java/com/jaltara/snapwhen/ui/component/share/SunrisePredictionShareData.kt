package com.jaltara.snapwhen.ui.component.share

import com.jaltara.snapwhen.ui.theme.ShareBrandBlock

/** 日出页分享所需全部快照数据。 */
data class SunrisePredictionShareData(
    val score: Double,
    val level: String,
    val locationName: String,
    val date: String,
    val timeSummary: String,
    val sceneTag: String,
    val morningGlowProbability: Double,
    val burnLevel: Int,
    val burnDurationText: String,
    val primaryColors: List<ColorShareData>,
    val subMetrics: List<SunriseSubMetricShareData>,
    val recommendLocation: RecommendLocationShareData?,
    val wakeUpScore: Double,
    val wakeUpVerdict: String,
    val wakeUpColor: Long,
    val wakeUpReason: String,
    val departBefore: String,
    val arriveBy: String,
    val wakeUpAt: String,
    val sunriseTime: String,
    val visibleSunriseTime: String,
    val sceneRows: List<SceneRowShareData>,
    val sceneTitle: String,
    val mistApplicable: Boolean,
    val mistProbabilityText: String,
    val mistVerdict: String,
    val mistRiskEmoji: String,
    val mistRiskColor: Long,
    val mistFactors: List<SunriseMistFactorShareData>,
    val clarityRows: List<SunriseClarityShareData>,
    val riskItems: List<SunriseRiskShareData>,
    val brand: ShareBrandBlock
)
