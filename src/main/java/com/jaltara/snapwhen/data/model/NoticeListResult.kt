/*
 * Serializable page of notice records plus paging counts; absent fields decode as zeros and an
 * empty list.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NoticeListResult(
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
    val records: List<NoticeListItem> = emptyList()
)
