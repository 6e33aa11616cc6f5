package com.jaltara.snapwhen.ui.component.share

/** 日出分享卡「晨间条件」中的一格：数值文本（已带单位）+ 标签。 */
data class SunriseClarityShareData(
    val label: String,
    val value: String,
)
