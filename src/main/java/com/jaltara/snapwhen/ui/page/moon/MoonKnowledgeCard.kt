/*
 * Holds one knowledge card's icon, title and list of body lines.
 */
package com.jaltara.snapwhen.ui.page.moon

internal data class MoonKnowledgeCard(
    val icon: String,
    val title: String,
    val body: List<String>,
)
