package com.jaltara.snapwhen.data.model

/** 记录类型选项 */
data class ArchivePredictTypeOption(
    val value: String = "all",
    val label: String = ""
)
