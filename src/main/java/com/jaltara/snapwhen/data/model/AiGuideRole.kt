/*
 * String values for a message's role, separating user turns from assistant turns.
 */
package com.jaltara.snapwhen.data.model

object AiGuideRole {
    const val USER = "user"
    const val ASSISTANT = "assistant"
}
