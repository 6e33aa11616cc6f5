package com.jaltara.snapwhen.data.model

import androidx.compose.ui.graphics.Color

import com.jaltara.snapwhen.ui.theme.AppColors

/** 拷贝 SpotShareItem，photoUrls 另建新列表 */
fun cloneSpotShareItem(spot: SpotShareItem): SpotShareItem = spot.copy(
    photoUrls = spot.photoUrls.toList()
)

/** 拷贝 MySpotShareItem，photoUrls 另建新列表 */
fun cloneMySpotShareItem(spot: MySpotShareItem): MySpotShareItem = spot.copy(
    photoUrls = spot.photoUrls.toList()
)

/** 根据评分等级获取中文标签 */
fun getScoreLevelLabel(scoreLevel: String): String = when (scoreLevel) {
    "excellent" -> "优秀"
    "good" -> "良好"
    "fair" -> "一般"
    "poor" -> "较差"
    else -> ""
}

/** 根据评分等级获取对应颜色 */
fun getScoreLevelColor(scoreLevel: String): Color = when (scoreLevel) {
    "excellent" -> Color(0xFF1E8E54)  // 绿色
    "good" -> Color(0xFFF28C38)  // 橙色
    "fair" -> Color(0xFFC47E00)  // 琥珀色
    "poor" -> Color(0xFFE74C5E)      // 红色
    else -> Color(0xFF6B7280)  // 灰色
}

/** 判断评分等级是否值得分享 */
fun isShareableScore(scoreLevel: String): Boolean =
    scoreLevel == "excellent" || scoreLevel == "good"

/** 点位状态颜色 */
fun getSpotStatusColor(status: String, dark: Boolean): Color = when (status) {
    "APPROVED" -> AppColors.statusGreen(dark)
    "PENDING" -> AppColors.statusYellow(dark)
    "PRE_HIDDEN" -> AppColors.statusOrange(dark)
    "REJECTED" -> AppColors.statusRed(dark)
    "HIDDEN" -> AppColors.statusGray(dark)
    else -> AppColors.statusGray(dark)
}

/** 点位状态中文标签 */
fun getSpotStatusLabel(status: String): String = when (status) {
    "APPROVED" -> "展示中"
    "PENDING" -> "审核中"
    "PRE_HIDDEN" -> "复核中"
    "REJECTED" -> "未通过"
    "HIDDEN" -> "已下架"
    else -> "未知"
}
