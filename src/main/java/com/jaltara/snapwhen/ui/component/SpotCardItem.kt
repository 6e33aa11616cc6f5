package com.jaltara.snapwhen.ui.component

/** 景点卡片 UI 模型。 */
data class SpotCardItem(
    val id: Long,
    val title: String,
    val coverUrl: String = "",
    val districtName: String = "",
    val cityName: String = "",
    val distance: Double = 0.0,
    val score: Int? = null,
    val scoreLevel: String = "",
    val liked: Boolean = false,
    val likeCount: Int = 0,
    /** 关联拍摄记录 id；空串=无。 */
    val sourceRecordId: String = "",
)
