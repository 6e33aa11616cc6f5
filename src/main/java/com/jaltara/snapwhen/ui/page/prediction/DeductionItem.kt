/*
 * Immutable record of text fields and one integer deduction; severity is plain text, so no fixed
 * set of levels is enforced.
 */
package com.jaltara.snapwhen.ui.page.prediction

data class DeductionItem(
    val icon: String,
    val title: String,
    val metricText: String,
    val description: String,
    val deduction: Int,
    val severity: String,
)
