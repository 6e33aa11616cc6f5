package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 申诉分页结果 */
@Serializable
data class AppealPageResult(
    val records: List<AppealItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
)
