package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 高分好景记录
 */
@Serializable
data class HighScoreRecord(
    val recordId: String = "",
    val address: String = "",
    val shortAddress: String = "",
    val evaluateDate: String = "",
    val score: Double = 0.0,
    val scoreLevel: String = "",
    val bestScene: String? = null,
    val primarySceneName: String? = null,
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    val cityName: String = "",
    val photoUrls: List<String> = emptyList(),
    val alreadyShared: Boolean = false,
    val status: String? = null,
    val shootAddress: String? = null,
    val predictLocationName: String? = null,
    val predictType: String? = null,
)
