/*
 * Carries one page of UserPhoto records together with its paging counts.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, keys absent from the input decode as zero or an empty list.
 */
@Serializable
data class PhotoListResult(
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
    val records: List<UserPhoto> = emptyList()
)
