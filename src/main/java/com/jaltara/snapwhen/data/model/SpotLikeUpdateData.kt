/*
 * Serializable like state of one spot; defaults let missing fields decode.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SpotLikeUpdateData(
    val spotId: Long = 0,
    val liked: Boolean = false,
    val likeCount: Int = 0
)
