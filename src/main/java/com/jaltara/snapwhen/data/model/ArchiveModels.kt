/*
 * Builds the archive filter's defaults, option lists and display labels, and turns score
 * differences and aesthetic tags into badge text and color names. countActiveFilters counts each
 * ArchiveFilter field that differs from its default as one condition, and isArchiveFilterEmpty
 * reuses that count. computeLensBonusBadge sorts a lens-minus-eye score difference into one of
 * five LensBonusBadge levels.
 */
package com.jaltara.snapwhen.data.model

import java.util.Calendar
import kotlin.math.abs

/** 创建默认筛选条件 */
fun createDefaultArchiveFilter(): ArchiveFilter {
    return ArchiveFilter()
}

/** 计算已设置的筛选条件数量 */
fun countActiveFilters(filter: ArchiveFilter): Int {
    var count = 0
    // Each field adds at most one, so the result is 0 to 6, and any number of aesthetic tags still
    // counts once.
    if (filter.datePreset != "all") count++
    if (filter.year != null) count++
    if (filter.aestheticTags.isNotEmpty()) count++
    if (filter.scoreRange != "all") count++
    if (filter.location.isNotEmpty()) count++
    if (filter.mode != "all") count++
    return count
}

/** 检查筛选条件是否为空 */
fun isArchiveFilterEmpty(filter: ArchiveFilter): Boolean {
    return countActiveFilters(filter) == 0
}

// ===== 常量 =====

/** 日期快捷选项 */
val ARCHIVE_DATE_PRESET_OPTIONS = listOf(
    ArchiveDatePresetOption("all", "全部"),
    ArchiveDatePresetOption("last7days", "近7天"),
    ArchiveDatePresetOption("last30days", "近30天"),
    ArchiveDatePresetOption("last3months", "近3个月")
)

/** 美学评估标签选项 */
val ARCHIVE_AESTHETIC_TAG_OPTIONS = listOf(
    ArchiveAestheticTagOption("excellent", "精彩佳作"),
    ArchiveAestheticTagOption("good", "不错哦"),
    ArchiveAestheticTagOption("fair", "还可以"),
    ArchiveAestheticTagOption("ordinary", "记录生活"),
    ArchiveAestheticTagOption("none", "未评估")
)

/** 评分范围选项 */
val ARCHIVE_SCORE_RANGE_OPTIONS = listOf(
    ArchiveScoreRangeOption("all", "全部"),
    ArchiveScoreRangeOption("high", "高分佳作≥85"),
    ArchiveScoreRangeOption("good", "优秀作品72-84"),
    ArchiveScoreRangeOption("ordinary", "普通记录<72")
)

/** 记录类型选项 */
val ARCHIVE_PREDICT_TYPE_OPTIONS = listOf(
    ArchivePredictTypeOption("all", "全部"),
    ArchivePredictTypeOption("sunrise", "🌅 日出"),
    ArchivePredictTypeOption("sunset", "🌇 日落")
)

/** 生成年份选项（动态，最近5年 + 更早） */
fun buildArchiveYearOptions(): List<ArchiveYearOption> {
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val years = mutableListOf<ArchiveYearOption>()
    // 最近5年
    for (y in currentYear downTo currentYear - 4) {
        years.add(ArchiveYearOption(y, y.toString()))
    }
    // Year 0 stands for the "earlier" entry, so the list always has six items.
    years.add(ArchiveYearOption(0, "更早"))
    return years
}

// ===== 美学标签转文字 =====

fun archiveAestheticTagLabel(value: String): String {
    // Unknown codes are returned unchanged rather than blank.
    return when (value) {
        "excellent" -> "精彩佳作"
        "good" -> "不错哦"
        "fair" -> "还可以"
        "ordinary" -> "记录生活"
        "none" -> "未评估"
        else -> value
    }
}

// ===== 日期快捷标签文字 =====

fun archiveDatePresetLabel(preset: String): String {
    // "all" and any unknown preset give an empty string.
    return when (preset) {
        "last7days" -> "近7天"
        "last30days" -> "近30天"
        "last3months" -> "近3个月"
        else -> ""
    }
}

// ===== 评分范围标签文字 =====

fun archiveScoreRangeLabel(range: String): String {
    return when (range) {
        "high" -> "高分佳作"
        "good" -> "优秀作品"
        "ordinary" -> "普通记录"
        else -> ""
    }
}

// ===== 镜头加成徽章计算 =====

/**
 * 根据预测时镜头分数与眼镜分数的差值，计算镜头加成等级
 * @param scoreDiff 镜头预测分数 - 人眼预测分数，null 时不显示
 * @return 徽章信息，null 表示不显示
 */
fun computeLensBonusBadge(scoreDiff: Double?): LensBonusBadge? {
    // A null difference means no badge is shown.
    val diff = scoreDiff ?: return null
    val absDiff = abs(diff)

    // Branches are tried top-down, so each threshold is a lower bound, and fractions fall into the
    // band above: 4.9 gives green, -4.5 gives blue with text "4.5".
    return when {
        // 镜头预测更高（正值）
        diff >= 15 -> LensBonusBadge("🔮", "镜头魔法", "+$absDiff", "purple-orange", diff)
        // absDiff is a Double, so a difference of 7 renders as "+7.0".
        diff >= 5  -> LensBonusBadge("✨", "镜头加成", "+$absDiff", "orange", diff)
        // 两者接近（-4~+4）：眼镜一致
        diff >= -4 -> LensBonusBadge("🎯", "眼镜一致", "", "green", diff)
        // 人眼预测更高（负值）：现场更佳
        diff >= -14 -> LensBonusBadge("👁️", "现场更佳", absDiff.toString(), "blue", diff)
        else -> LensBonusBadge("🌅", "现场更佳", absDiff.toString(), "deep-blue", diff)
    }
}

/**
 * 根据美学标签返回等级描述文字（用于徽章显示）
 */
fun aestheticTagToText(tag: String?): String {
    return when (tag) {
        "excellent" -> "精彩佳作"
        "good" -> "不错哦"
        "fair" -> "还可以"
        "ordinary" -> "记录生活"
        // Any other tag, including "none", is returned as its raw code.
        null -> "未评估"
        else -> tag ?: "未评估"
    }
}

/**
 * 根据美学标签返回色彩等级（用于徽章颜色）
 */
fun aestheticTagColorScheme(tag: String?): String {
    // Only excellent, good and fair get their own colors, and every other value is gray.
    return when (tag) {
        "excellent" -> "purple-orange"
        "good" -> "orange"
        "fair" -> "blue"
        "ordinary", null -> "gray"
        else -> "gray"
    }
}
