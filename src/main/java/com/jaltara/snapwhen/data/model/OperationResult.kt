/*
 * Pairs a success flag with a message so they can be serialized.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * A missing success key decodes as false.
 */
@Serializable
data class OperationResult(
    val success: Boolean = false,
    val message: String = ""
)
