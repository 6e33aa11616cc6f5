package com.jaltara.snapwhen.domain.util

// ── 解析过程中的状态 ──
class ParseState(val sections: MutableList<AdviceSection> = mutableListOf(), var currentSection: AdviceSection? = null)
