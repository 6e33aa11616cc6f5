/*
 * Serializable header for a tip group; title, emoji and image decode to empty strings when
 * missing.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PhotoTipGroupMeta(
    val title: String = "",
    val emoji: String = "",
    val image: String = ""
)
