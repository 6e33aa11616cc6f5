package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

// ==================== 投诉申诉相关 ====================

@Serializable
data class SubmitComplaintRequest(
    val targetType: String = "",
    val targetId: String = "",
    val reasonType: String = "",
    val content: String? = null,
    val evidence: List<String>? = null,
    val source: String? = null
)
