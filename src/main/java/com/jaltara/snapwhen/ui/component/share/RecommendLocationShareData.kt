/*
 * Immutable value record of a name, a numeric score and a reason text.
 */
package com.jaltara.snapwhen.ui.component.share

data class RecommendLocationShareData(
    val name: String,
    val score: Double,
    val reason: String
)
