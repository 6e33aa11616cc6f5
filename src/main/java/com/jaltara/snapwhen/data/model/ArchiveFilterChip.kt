package com.jaltara.snapwhen.data.model

/** 已选筛选项 */
data class ArchiveFilterChip(
    val label: String = "",
    val type: String = ""
)
