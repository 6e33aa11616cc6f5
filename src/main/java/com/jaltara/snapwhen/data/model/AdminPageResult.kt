package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 后台管理端通用分页结果，泛型 T 为记录类型。
 * 使用 page/size/total/totalPages 分页。
 */
@Serializable
data class AdminPageResult<T>(
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
    val records: List<T> = emptyList(),
)
