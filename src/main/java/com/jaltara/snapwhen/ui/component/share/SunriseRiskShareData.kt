package com.jaltara.snapwhen.ui.component.share

/**
 * 风险提示分享图的数据模型。
 */
data class SunriseRiskShareData(
    val icon: String,
    val text: String,
    val warn: Boolean,
)
