package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 分页结果，通用封装
 */
@Serializable
data class PageResult<T>(
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
    val records: List<T> = emptyList()
)
