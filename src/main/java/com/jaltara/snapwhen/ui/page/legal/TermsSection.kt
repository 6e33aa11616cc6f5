package com.jaltara.snapwhen.ui.page.legal

/**
 * One titled section of the terms of service.
 */
internal data class TermsSection(val title: String, val content: String)
