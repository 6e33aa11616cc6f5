package com.jaltara.snapwhen.domain.util

/** 置信度徽章样式结果 */
data class ConfidenceBadgeStyle(val text: String, val color: String, val bg: String)
