/*
 * Describes one filter popup entry by its label, its value and an isGroup flag.
 */
package com.jaltara.snapwhen.ui.page.prediction

data class FilterPopupOption(
    val isGroup: Boolean,
    val label: String,
    val value: String,
)
