/*
 * Pairs a section title with its ordered list of LegalParagraph entries.
 */
package com.jaltara.snapwhen.ui.page.legal

data class LegalSection(
    val title: String,
    val paragraphs: List<LegalParagraph>
)
