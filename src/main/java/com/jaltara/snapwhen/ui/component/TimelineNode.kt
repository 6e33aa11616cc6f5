package com.jaltara.snapwhen.ui.component

import androidx.compose.ui.graphics.Color

/**
 * Only the last four properties have defaults. nameColor stays null unless a caller sets it.
 */
data class TimelineNode(public val time: String, public val timeSub: String, public val name: String, public val desc: String, public val dotColor: Color, public val hollow: Boolean = false, public val nameColor: Color? = null, public val extra: Boolean = false, public val tag: String? = null)
