package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 场景分析 */
@Serializable
data class SceneAnalysis(
    val primaryScene: String = "",
    val primarySceneName: String = "",
    val sceneReason: String = "",
    val fireCloudScore: Double = 0.0,
    val sunDiscScore: Double = 0.0,
    val sceneAdvice: String = ""
)
