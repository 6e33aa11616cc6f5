package com.jaltara.snapwhen.ui.component

/** SegmentedFilter 的一个选项：value 为回传值，label 为显示文字。 */
data class SegmentedFilterOption(
    val value: String,
    val label: String,
)
