package com.jaltara.snapwhen.data.model

/** 筛选条件数据模型 */
data class ArchiveFilter(
    /** 日期快捷类型：all/last7days/last30days/last3months */
    val datePreset: String = "all",
    /** 年份（null 表示不限） */
    val year: Int? = null,
    /** 美学评估标签 */
    val aestheticTags: List<String> = emptyList(),
    /** 评分范围：all/high/good/ordinary */
    val scoreRange: String = "all",
    /** 地区筛选 */
    val location: String = "",
    /** 记录类型 */
    val mode: String = "all"
)
