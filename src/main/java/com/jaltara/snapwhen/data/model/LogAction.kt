/*
 * Serializable record pairing an action with a label and category, all strings.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LogAction(
    val action: String = "",
    val label: String = "",
    val category: String = "",
)
