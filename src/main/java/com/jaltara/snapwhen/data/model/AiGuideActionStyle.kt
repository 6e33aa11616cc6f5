/*
 * Defines the two string values used as AI guide action styles.
 */
package com.jaltara.snapwhen.data.model

object AiGuideActionStyle {
    const val PRIMARY = "primary"
    const val INFO = "info"
}
