package com.jaltara.snapwhen.data.model

/** 美学评估标签选项 */
data class ArchiveAestheticTagOption(
    val value: String = "",
    val label: String = ""
)
