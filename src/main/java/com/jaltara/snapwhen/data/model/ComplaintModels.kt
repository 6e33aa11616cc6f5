/*
 * Maps complaint reason codes and complaint and appeal status codes to Chinese display labels and
 * theme colors, and picks a display name for a complaint target from its JSON snapshot. An unknown
 * code falls back to the raw code as its label and to the gray color, so new server values still
 * render. Each function stands alone, with no shared state and no call order.
 */
package com.jaltara.snapwhen.data.model

import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.ui.theme.AppColors
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** 投诉举报理由中文映射 */
val COMPLAINT_REASON_OPTIONS = listOf(
    "PORNO" to "色情低俗",
    "ILLEGAL" to "违法违规",
    "POLITICAL" to "政治敏感",
    "FRAUD" to "诈骗信息",
    "DRAIN" to "恶意引流",
    "AD" to "广告营销",
    "FAKE_SPOT" to "机位虚构",
    "INFRINGE" to "侵权盗图",
    "ABUSE" to "辱骂攻击",
    "OTHER" to "其他",
)

/** 高风险投诉类型 */
val HIGH_RISK_REASON_TYPES = listOf("PORNO", "ILLEGAL", "POLITICAL")

/** reasonType 转中文 */
fun getReasonTypeLabel(reasonType: String): String =
    COMPLAINT_REASON_OPTIONS.find { it.first == reasonType }?.second ?: reasonType

/** 投诉审理状态中文 */
fun getComplaintStatusLabel(status: String): String = when (status) {
    "pending" -> "待处理"
    "processing" -> "处理中"
    "resolved" -> "已处理"
    "rejected" -> "不予受理"
    else -> status
}

/** 投诉审理状态颜色 */
fun getComplaintStatusColor(status: String, dark: Boolean): Color = when (status) {
    "pending" -> AppColors.statusGray(dark)
    "processing" -> AppColors.statusBlue(dark)
    "resolved" -> AppColors.statusGreen(dark)
    "rejected" -> AppColors.statusOrange(dark)
    else -> AppColors.statusGray(dark)
}

/** 从 targetSnapshot 中提取目标名称 */
fun getTargetTitleFromSnapshot(snapshot: JsonObject?): String {
    // A null snapshot and a snapshot with no usable title or nickname both give an empty string.
    if (snapshot == null) return ""
    // 优先：帖子标题
    val title = snapshot["title"]?.jsonPrimitive?.contentOrNull
    // A JSON null gives null through contentOrNull, and an empty title falls through to the
    // nickname. An object or array value makes jsonPrimitive throw.
    if (!title.isNullOrEmpty()) return title
    // 其次：用户昵称
    val nickname = snapshot["nickname"]?.jsonPrimitive?.contentOrNull
    // For example, {"nickname":"abc"} with no title yields 用户「abc」.
    return if (!nickname.isNullOrEmpty()) "用户「$nickname」" else ""
}

/** 申诉复核状态中文 */
fun getAppealStatusLabel(status: String): String = when (status) {
    "pending" -> "待复核"
    "reviewing" -> "复核中"
    "upheld" -> "申诉成立"
    "dismissed" -> "申诉不成立"
    else -> status
}

/** 申诉复核状态颜色 */
fun getAppealStatusColor(status: String, dark: Boolean): Color = when (status) {
    "pending" -> AppColors.statusGray(dark)
    "reviewing" -> AppColors.statusBlue(dark)
    "upheld" -> AppColors.statusGreen(dark)
    "dismissed" -> AppColors.statusOrange(dark)
    else -> AppColors.statusGray(dark)
}
