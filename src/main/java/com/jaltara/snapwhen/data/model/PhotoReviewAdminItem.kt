package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 管理台图片审核表单行。
 */
@Serializable
data class PhotoReviewAdminItem(
    val id: String = "",
    val predictDate: String = "",
    val userId: String = "",
    val userDisplayName: String = "",
    val photoPath: String = "",
    val shootAddress: String = "",
    val shootTime: String = "",
    val algorithmScore: Double = 0.0,
    val inferredScore: Double = 0.0,
    val reviewQuality: String = "",
    val createdAt: String = ""
)
