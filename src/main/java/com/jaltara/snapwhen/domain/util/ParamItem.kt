package com.jaltara.snapwhen.domain.util

// ── 参数指标项 ──
data class ParamItem(val param: String = "", val value: String = "", val desc: String? = null)
