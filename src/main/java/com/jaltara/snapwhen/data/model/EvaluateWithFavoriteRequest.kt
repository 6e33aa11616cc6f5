/*
 * Serializable request pairing an address and date with an optional favorite location id.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable data class EvaluateWithFavoriteRequest(
    val address: String = "",
    val date: String = "",
    val favoriteLocationId: Long? = null
)
