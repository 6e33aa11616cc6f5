/*
 * Carries one page of FeedbackListItem records plus paging counts; absent keys decode to zero or
 * an empty list.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackListResult(
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
    val records: List<FeedbackListItem> = emptyList()
)
