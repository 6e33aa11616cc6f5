/*
 * Holds four compile-time string constants naming guide block kinds.
 */
package com.jaltara.snapwhen.data.model

object AiGuideBlockType {
    const val TEXT = "text"
    const val STEP = "step"
    const val TIP = "tip"
    const val ACTION = "action"
}
