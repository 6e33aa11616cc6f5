/*
 * Groups a notice type's label and icon strings so they can be serialized.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, each key is optional when decoding.
 */
@Serializable
data class NoticeTypeInfo(
    val type: String = "",
    val label: String = "",
    val icon: String = "",
    val iconBg: String = "",
    val iconColor: String = ""
)
