package com.jaltara.snapwhen.data.model

/** 评分范围选项 */
data class ArchiveScoreRangeOption(
    val value: String = "all",
    val label: String = ""
)
