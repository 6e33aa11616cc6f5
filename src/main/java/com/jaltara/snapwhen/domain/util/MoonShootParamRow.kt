package com.jaltara.snapwhen.domain.util

/** 参数表格行 */
data class MoonShootParamRow(val icon: String, val label: String, val value: String)
