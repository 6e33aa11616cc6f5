/*
 * Serializable spot-list query carrying filter, sort and paging values; location and predictType
 * stay null unless set.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SpotListQuery(
    val cityCode: String = "",
    val sortBy: String = "",
    val page: Int = 1,
    val size: Int = 10,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val predictType: String? = null
)
