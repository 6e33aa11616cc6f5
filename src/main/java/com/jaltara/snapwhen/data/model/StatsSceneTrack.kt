/*
 * Serializable named track with a total and its StatsSceneItem list; each field defaults when
 * absent.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsSceneTrack(
    val track: String = "",
    val total: Int = 0,
    val items: List<StatsSceneItem> = emptyList()
)
