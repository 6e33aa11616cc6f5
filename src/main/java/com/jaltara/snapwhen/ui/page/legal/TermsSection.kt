package com.jaltara.snapwhen.ui.page.legal

/**
 * Private to this file, so no other file can construct it.
 */
private data class TermsSection(val title: String, val content: String)
