/*
 * Pairs an integer year value with its display label.
 */
package com.jaltara.snapwhen.data.model

data class ArchiveYearOption(
    val value: Int = 0,
    val label: String = ""
)
