/*
 * Holds one serialized page of prediction records with its paging counts.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults let missing fields decode as zero or an empty list.
 */
@Serializable
data class PredictionListResult(
    val total: Int = 0,
    val page: Int = 0,
    val size: Int = 0,
    val totalPages: Int = 0,
    val records: List<PredictionRecord> = emptyList()
)
