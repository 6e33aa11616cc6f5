/*
 * Turns a feedback status string into the label, text color and background color used to display
 * it.
 */
package com.jaltara.snapwhen.data.model

/** 反馈状态颜色配置 */
object FeedbackStatusConfig {

    /**
     * Matching is exact and case-sensitive. Any string that is not one of the five FeedbackStatus
     * constants reaches the else branch, which gets the same colors as PENDING but a different
     * label.
     */
    fun getInfo(status: String): FeedbackStatusInfo = when (status) {
        FeedbackStatus.PENDING -> FeedbackStatusInfo("待处理", "#6B7280", "#F2F5FA")
        FeedbackStatus.PROCESSING -> FeedbackStatusInfo("处理中", "#F5A623", "#FFF5E6")
        FeedbackStatus.REPLIED -> FeedbackStatusInfo("已回复", "#34B76F", "#E6F8EF")
        FeedbackStatus.RESOLVED -> FeedbackStatusInfo("已解决", "#4DA8DA", "#E8F5FC")
        FeedbackStatus.DRAFT -> FeedbackStatusInfo("未提交", "#9B9B9B", "#F5F5F5")
        else -> FeedbackStatusInfo("未知", "#6B7280", "#F2F5FA")
    }
}
