package com.jaltara.snapwhen.domain.util

/**
 * 建议小节中的一个内容块；type 为 paragraph / tip / list / metrics / timeline / paramCard，
 * 只有与 type 对应的字段有值。
 */
data class ContentBlock(
    val type: String = "",
    val text: String? = null,
    val level: String? = null,
    val tipIcon: String? = null,
    val items: List<ListItem>? = null,
    val ordered: Boolean? = null,
    val metricItems: List<MetricItem>? = null,
    val timelineItems: List<TimelineItem>? = null,
    val paramItems: List<ParamItem>? = null,
)

/** metrics 块的一项：标签与数值 */
data class MetricItem(
    val label: String = "",
    val value: String = ""
)
