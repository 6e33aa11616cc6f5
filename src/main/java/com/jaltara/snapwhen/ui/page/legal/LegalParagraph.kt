package com.jaltara.snapwhen.ui.page.legal

/**
 * label defaults to null, so a paragraph may have text alone.
 */
data class LegalParagraph(
    val label: String? = null,
    val text: String
)
