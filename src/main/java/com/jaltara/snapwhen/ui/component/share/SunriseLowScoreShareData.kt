package com.jaltara.snapwhen.ui.component.share

import com.jaltara.snapwhen.ui.theme.ShareBrandBlock

/**
 * 日出预兆低分分享数据。
 */
data class SunriseLowScoreShareData(
  val locationName: String,
  val dateTime: String,
  val score: Double,
  val sunriseTime: String,
  val verdictTitle: String,
  val verdictSub: String,
  val constraintTitle: String,
  val constraintHeadline: String,
  val constraintFactors: List<ConstraintFactorShareData>,
  val clarityScore: Double,
  val visibilityKm: Double,
  val pm25: Double,
  val humidity: Double,
  val dewPointSpread: Double,
  val aod: Double,
  val windScale: Int,
  val riskItems: List<SunriseRiskShareData>,
  val planItems: List<SunrisePlanShareData>,
  val brand: ShareBrandBlock,
)
