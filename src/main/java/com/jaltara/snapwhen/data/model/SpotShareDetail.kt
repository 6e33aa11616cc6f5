package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 拍摄点分享详情，包含发布者信息及来源评分记录字段。
 */
@Serializable
data class SpotShareDetail(
    val id: Long = 0, val userId: String = "", val nickname: String = "",
    val avatarUrl: String = "", val sourceRecordId: String = "",
    val predictType: String? = null, val title: String = "",
    val remark: String = "", val photoUrls: List<String> = emptyList(),
    val longitude: Double = 0.0, val latitude: Double = 0.0,
    val address: String = "", val cityCode: String = "",
    val cityName: String = "", val districtName: String? = null,
    val score: Double = 0.0, val scoreLevel: String = "",
    val likeCount: Int = 0, val liked: Boolean = false,
    val isOwner: Boolean = false, val editable: Boolean? = null,
    val status: String? = null, val rejectReason: String? = null,
    val suitableScenes: List<String>? = null, val bestSeason: String? = null,
    val createdAt: String = "",
    // 评分记录字段
    val recordEvaluateDate: String? = null,
    val recordPhotoUrls: List<String>? = null,
    val recordAddress: String? = null,
    val recordBestScene: String? = null,
    val recordPrimarySceneName: String? = null,
    val recordCityName: String? = null
)
