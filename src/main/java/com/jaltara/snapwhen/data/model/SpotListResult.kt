package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 点位分页结果
 */
@Serializable
data class SpotListResult(
    val records: List<SpotShareItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0
)
