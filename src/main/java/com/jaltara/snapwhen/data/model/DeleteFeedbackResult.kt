/*
 * Serializable reply saying whether a feedback deletion took effect.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * A missing key decodes as false.
 */
@Serializable
data class DeleteFeedbackResult(val deleted: Boolean = false)
