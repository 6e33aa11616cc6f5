package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 场景分布项 */
@Serializable
data class SceneDistributionItem(
    val scene: String = "",
    val count: Int = 0,
    val percentage: Double = 0.0
)
