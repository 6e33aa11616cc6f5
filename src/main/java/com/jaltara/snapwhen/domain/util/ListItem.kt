package com.jaltara.snapwhen.domain.util

/** 列表项 */
data class ListItem(
    val text: String = "",
    val level: String? = null
)
