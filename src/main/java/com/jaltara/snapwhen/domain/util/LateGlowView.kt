package com.jaltara.snapwhen.domain.util

/**
 * 晚霞拍摄方案的展示层视图对象（view model）。
 */
data class LateGlowView(
    val type: String,
    val icon: String,
    val title: String,
    val reason: String,
    val untilText: String,
    val textColor: String,
    val bgColor: String,
    val accentColor: String
)
