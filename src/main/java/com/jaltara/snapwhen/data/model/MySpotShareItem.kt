/*
 * Holds one shared spot entry as kotlinx.serialization data; every field has a default, so keys
 * missing from the input decode to empty or zero values.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so an absent editable or deletable flag stays distinct from
 * an explicit false.
 */
@Serializable
data class MySpotShareItem(
    val id: Long = 0L,
    val title: String = "",
    val coverUrl: String = "",
    val photoUrls: List<String> = emptyList(),
    val status: String = "",
    val statusText: String = "",
    val rejectReason: String? = null,
    val hiddenReason: String? = null,
    val likeCount: Int = 0,
    val liked: Boolean = false,
    val editable: Boolean? = null,
    val deletable: Boolean? = null,
    val createdAt: String = ""
)
