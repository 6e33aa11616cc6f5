package com.jaltara.snapwhen.data.model

/** 日期快捷选项 */
data class ArchiveDatePresetOption(
    val value: String = "all",
    val label: String = ""
)
