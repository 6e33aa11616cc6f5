/*
 * One page of spot share records plus paging counts; a field missing from decoded input takes its
 * empty or zero default.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MySpotListResult(
    val records: List<MySpotShareItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0
)
