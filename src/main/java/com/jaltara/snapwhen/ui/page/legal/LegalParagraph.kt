package com.jaltara.snapwhen.ui.page.legal

/**
 * lead defaults to null, so a paragraph may have body text alone.
 */
data class LegalParagraph(
    val lead: String? = null,
    val body: String
)
