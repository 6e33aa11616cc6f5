/*
 * Serializable tip record of icon, icon background and text; fields missing from input decode to
 * empty strings.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PhotoTip(
    val icon: String = "",
    val iconBg: String = "",
    val text: String = ""
)
