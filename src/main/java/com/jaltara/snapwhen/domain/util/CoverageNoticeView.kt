package com.jaltara.snapwhen.domain.util

/**
 * 数据覆盖提示的展示层视图对象；颜色为十六进制字符串。
 */
data class CoverageNoticeView(
    val title: String,
    val content: String,
    val textColor: String,
    val bgColor: String,
    val accentColor: String
)
