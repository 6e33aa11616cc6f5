package com.jaltara.snapwhen.ui.component.share

/** 分享卡片中的单个因子分项（label + 评分） */
data class SunriseMistFactorShareData(
  val label: String,
  val score: Double,
)
