/*
 * String values stored in a message's status field.
 */
package com.jaltara.snapwhen.data.model

object AiGuideMessageStatus {
    const val SENDING = "sending"
    const val STREAMING = "streaming"
    const val DONE = "done"
    const val ERROR = "error"
}
