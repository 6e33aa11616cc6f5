package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 拍摄地点分页结果 */
@Serializable
data class ShotLocationListResult(
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
    val records: List<ShotLocation> = emptyList()
)
