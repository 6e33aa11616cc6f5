package com.jaltara.snapwhen.ui.component

/** SegmentedTabBar 的一项：key 标识，label 为显示文字（省略时与 key 相同）。 */
data class SegmentedTabItem(
    val key: String,
    val label: String = key,
)
