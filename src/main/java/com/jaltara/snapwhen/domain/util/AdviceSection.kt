package com.jaltara.snapwhen.domain.util

/**
 * 建议小节（一段逻辑块）
 */
data class AdviceSection(
    val id: String = "",
    val title: String = "",
    val level: String? = null,
    val children: MutableList<ContentBlock> = mutableListOf()
)
