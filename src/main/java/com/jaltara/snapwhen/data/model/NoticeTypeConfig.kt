/*
 * Maps each notice type code to its display label, emoji icon and colours, and its lookups return
 * an entry even for unknown codes.
 */
package com.jaltara.snapwhen.data.model

/**
 * 通知中心 - 分类配置
 */
object NoticeTypeConfig {
    /**
     * Keep SYSTEM first, because getInfo uses the first entry as its fallback.
     */
    val all = listOf(
        NoticeTypeInfo(
            type = NoticeType.SYSTEM,
            label = "系统通知",
            icon = "🔔",
            iconBg = "rgba(77,168,218,0.15)",
            iconColor = "#4DA8DA",
        ),
        NoticeTypeInfo(
            type = NoticeType.ACTIVITY,
            label = "活动通知",
            icon = "🎁",
            iconBg = "rgba(242,140,56,0.15)",
            iconColor = "#F28C38",
        ),
        NoticeTypeInfo(
            type = NoticeType.PREDICTION,
            label = "预测相关",
            icon = "🌅",
            iconBg = "rgba(167,139,250,0.15)",
            iconColor = "#A78BFA",
        ),
    )

    // Unknown types fall back to the first entry (system)
    fun getInfo(type: String): NoticeTypeInfo {
        // Linear scan by exact string match; for example, getInfo("SYSTEM") misses on case and
        // still returns the first entry.
        return all.firstOrNull { it.type == type } ?: all.first()
    }

    /**
     * An unrecognised type therefore gets the label 系统通知 rather than an empty string.
     */
    fun getLabel(type: String): String = getInfo(type).label
}
