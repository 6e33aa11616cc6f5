/*
 * String constants naming three timeliness states: not started, in window, expired.
 */
package com.jaltara.snapwhen.domain.util

object TimelinessStatus {
    const val NOT_STARTED = "NOT_STARTED"
    const val IN_WINDOW = "IN_WINDOW"
    const val EXPIRED = "EXPIRED"
}
