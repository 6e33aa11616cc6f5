package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 档案详情模型
 * 包含档案的完整信息
 */
@Serializable
data class ArchiveDetail(
    val recordId: String = "",
    val predictType: String? = null,
    val evaluateDate: String = "",
    val shootAddress: String? = null,
    val shootTime: String? = null,
    val photoUrl: String? = null,
    val thumbnailUrl: String? = null,
    val exifVerified: Int? = null,
    val predictedScore: Double? = null,
    val actualScore: Double? = null,
    val scoreDiff: Double? = null,
    val actualScene: String? = null,
    val analysis: String? = null,
    val photoQualityScore: Double? = null,
    val aestheticTag: String? = null,
    val artScoreDescription: String? = null,
    val barMetrics: List<ArchiveBarMetric> = emptyList(),
    val compositionSuggestions: List<CompositionSuggestion> = emptyList(),
    val cameraParams: List<CameraParam> = emptyList(),
    val mentorMessage: String? = null,
    val sentiment: Int? = null,
    val sentimentText: String? = null,
    val issueTagTexts: List<String> = emptyList(),
    val feedbackDescription: String? = null
)
