package com.jaltara.snapwhen.domain.util

/** 月出/中天/月落时间 */
data class MoonTimes(val rise: String, val transit: String, val set: String)
