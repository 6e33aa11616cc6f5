/*
 * Holds one timeline entry: time, label text and an optional level.
 */
package com.jaltara.snapwhen.domain.util

data class TimelineItem(
    val time: String = "",
    val label: String = "",
    val level: String? = null
)
