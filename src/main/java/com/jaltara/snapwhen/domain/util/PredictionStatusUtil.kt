/*
 * Maps a prediction status string to a Chinese label, a text color and a badge background color,
 * each chosen for the light or dark theme. Four statuses share the 待归档 label but not the same
 * colors: photo_uploaded uses yellow, while verified, ai_advised and reviewed use blue. An unknown
 * status keeps its raw text as the label and gets tertiary text on the secondary background.
 */
package com.jaltara.snapwhen.domain.util

import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.ui.theme.AppColors

/**
 * 预测状态映射
 *
 * 状态说明:
 *   created → 待拍摄
 *   photo_uploaded/verified/ai_advised/reviewed → 待归档
 *   archived → 已归档
 *   algorithm_failed → 生成失败
 *   algorithm_timeout → 生成超时
 */

// ── 状态 → 标签文案 ──
private val PREDICTION_STATUS_LABELS: Map<String, String> = mapOf(
    "created" to "待拍摄",
    "photo_uploaded" to "待归档",
    "verified" to "待归档",
    "ai_advised" to "待归档",
    "reviewed" to "待归档",
    "archived" to "已归档",
    "algorithm_failed" to "生成失败",
    "algorithm_timeout" to "生成超时",
)

/** 获取状态标签文案，未知状态原样返回 */
fun getPredictionStatusLabel(status: String): String {
    // An empty status returns an empty label at once, before the map lookup.
    if (status.isEmpty()) return ""
    // A known key gives its label, e.g. "verified" gives 待归档, while an unlisted value such as
    // "pending" comes back unchanged.
    return PREDICTION_STATUS_LABELS[status] ?: status
}

/** 获取状态对应颜色（文字色） */
fun getPredictionStatusColor(status: String, dark: Boolean): Color = when (status) {
    "created" -> AppColors.textSecondary(dark)
    "photo_uploaded" -> AppColors.statusYellow(dark)
    "verified", "ai_advised", "reviewed" -> AppColors.statusBlue(dark)
    "archived" -> AppColors.statusGreen(dark)
    "algorithm_failed", "algorithm_timeout" -> AppColors.statusRed(dark)
    else -> AppColors.textTertiary(dark)
}

/** 获取状态对应背景色（徽章底色） */
fun getPredictionStatusBgColor(status: String, dark: Boolean): Color = when (status) {
    "created" -> AppColors.backgroundSecondary(dark)
    "photo_uploaded" -> AppColors.warningBg(dark)
    "verified", "ai_advised", "reviewed" -> AppColors.infoBg(dark)
    "archived" -> AppColors.successBg(dark)
    "algorithm_failed", "algorithm_timeout" -> AppColors.dangerBg(dark)
    else -> AppColors.backgroundSecondary(dark)
}
