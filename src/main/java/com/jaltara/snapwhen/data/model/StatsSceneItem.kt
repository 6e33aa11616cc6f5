/*
 * Serializable count and percent share for one scene; defaults let absent fields decode to empty
 * or zero.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsSceneItem(
    val scene: String = "",
    val sceneCode: String = "",
    val count: Int = 0,
    val percent: Double = 0.0,
    val isOther: Boolean = false
)
