package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Generic advice item; every field is optional and defaults to null.
 */
@Serializable
data class AdviceItem(
    val label: String? = null,
    val value: String? = null,
    val param: String? = null,
    val desc: String? = null,
    val text: String? = null,
    val level: String? = null
)
