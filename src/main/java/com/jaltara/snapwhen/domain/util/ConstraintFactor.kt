package com.jaltara.snapwhen.domain.util

/**
 * 约束因子
 */
data class ConstraintFactor(
    val icon: String,
    val text: String,
    val metric: String
)
