/*
 * Immutable badge data: display strings plus a numeric diff, all defaulted.
 */
package com.jaltara.snapwhen.data.model

data class LensBonusBadge(
    val icon: String = "",
    val title: String = "",
    val subtitle: String = "",
    val colorScheme: String = "",
    val diff: Double = 0.0
)
