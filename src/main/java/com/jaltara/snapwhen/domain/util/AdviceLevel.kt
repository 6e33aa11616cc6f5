/*
 * String constants for the advice levels; AiAdviceParser.parseLevel emits exactly these five
 * strings.
 */
package com.jaltara.snapwhen.domain.util

/**
 * 建议内容级别取值
 */
object AdviceLevel {
    const val SUCCESS = "success"
    const val DANGER = "danger"
    const val NORMAL = "normal"
    const val INFO = "info"
    const val WARNING = "warning"
}
