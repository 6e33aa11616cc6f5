package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Loading mode: an ordered list of stages together with its [ambience] settings.
 */
@Serializable
data class LoadSequence(
    val stages: List<LoadingStage> = emptyList(),
    val ambience: LoadingAmbience = LoadingAmbience()
)
