package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** Stage shown while a result is loading. */
@Serializable
data class LoadingStage(
    val text: String = "",
    /** Trigger time. */
    val at: Long = 0,
)
