/*
 * Holds display data for each feedback type in a fixed list and looks entries up by type code. The
 * list order is what callers of All receive, and the first entry also serves as the fallback for
 * lookups that match nothing.
 */
package com.jaltara.snapwhen.data.model

/** 反馈类型配置 */
object FeedbackTypeConfig {

    /**
     * There is one entry per FeedbackType constant. Reordering the entries changes which one
     * getInfo falls back to.
     */
    val All: List<FeedbackTypeInfo> = listOf(
        FeedbackTypeInfo(
            type = FeedbackType.FEATURE,
            label = "功能建议",
            desc = "希望新增的功能",
            icon = "\uD83D\uDCA1",
            iconBg = "rgba(242,140,56,0.15)",
            iconColor = "#F28C38",
            selectedBg = "#FFF0E0"
        ),
        FeedbackTypeInfo(
            type = FeedbackType.EXPERIENCE,
            label = "用户体验",
            desc = "使用感受与建议",
            icon = "\uD83D\uDC99",
            iconBg = "rgba(77,168,218,0.15)",
            iconColor = "#4DA8DA",
            selectedBg = "#E8F5FC"
        ),
        FeedbackTypeInfo(
            type = FeedbackType.BUG,
            label = "产品缺陷",
            desc = "发现问题或 Bug",
            icon = "\uD83D\uDC1B",
            iconBg = "rgba(231,76,94,0.15)",
            iconColor = "#E74C5E",
            selectedBg = "#FDECEE"
        )
    )

    /** 未知类型回退到第一项 */
    fun getInfo(type: String): FeedbackTypeInfo {
        // Searches the list for an exact match on type. For example, getInfo("other") matches
        // nothing and returns the FEATURE entry.
        return All.find { it.type == type } ?: All.first()
    }

    /**
     * Inherits the fallback from getInfo, so an unrecognized type yields the FEATURE label instead
     * of failing.
     */
    fun getLabel(type: String): String = getInfo(type).label
}
