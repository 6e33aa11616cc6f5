package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 拍摄档案卡片
 */
@Serializable
data class ArchiveCard(
    /**
     * 拍摄记录ID
     */
    val recordId: String = "",
    
    /**
     * 日期字符串
     */
    val date: String = "",
    
    /**
     * 地址
     */
    val address: String = "",
    
    /**
     * 简短地址
     */
    val shortAddress: String = "",
    
    /**
     * 预测分数
     */
    val predictedScore: Double? = null,
    
    /**
     * 实际分数
     */
    val actualScore: Double? = null,
    
    /**
     * 得分差异
     */
    val scoreDiff: Double? = null,
    
    /**
     * 照片质量分数
     */
    val photoQualityScore: Double? = null,
    
    /**
     * 美学标签
     */
    val aestheticTag: String? = null,
    
    /**
     * 照片URL
     */
    val photoUrl: String? = null,
    
    /**
     * 缩略图URL
     */
    val thumbnailUrl: String? = null,

    /**
     * 预测类型
     */
    val predictType: String? = null
)
