package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 用户预测详情
 */
@Serializable
data class UserPredictionDetail(
    val recordId: String = "",
    val address: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val evaluateDate: String = "",
    val score: Double = 0.0,
    val status: String = "created",
    val sceneTag: String? = null,    // 场景标签
    val sceneFitness: SceneFitnessData? = null,  // 场景适配度
    val peakMoment: PeakMomentData? = null,      // 峰值时刻
    val timelapseAdvice: TimelapseAdviceData? = null,  // 延时摄影建议
    val evaluateResult: SunsetEvaluateResult? = null,
    val predictType: String? = null,  // sunset / sunrise
    val sunriseEvaluateResult: SunriseEvaluateResult? = null,
    val photos: List<PredictionPhoto>? = null,
    val shootAddress: String? = null,
    val shootTime: String? = null,
    val photoUploaded: Boolean? = null,
    val canUploadPhoto: Boolean? = null,
    val photoUploadCount: Int? = null,
    val maxPhotoUploadCount: Int? = null,
    val canReplacePhoto: Boolean? = null,
    val sentiment: Int? = null,
    val compareReport: PhotoCompareReport? = null,
    val exifVerified: Int? = null,
    val exifMessage: String? = null,
    val feedbackStatus: String? = null,
    val feedbackDescription: String? = null,
    val createdAt: String = ""
)
