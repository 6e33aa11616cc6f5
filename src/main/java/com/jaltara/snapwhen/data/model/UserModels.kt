/*
 * Converts tag and icon codes into display text, hex colour strings and emoji, each with a
 * fallback for unknown or null input.
 */
package com.jaltara.snapwhen.data.model

/** 审美标签：'excellent'=精彩佳作, 'good'=不错哦, 'ordinary'=记录生活, 'fair'=还可以 */
fun aestheticTagText(tag: String?): String = when (tag) {
    "excellent" -> "精彩佳作"
    "good" -> "不错哦"
    "ordinary" -> "记录生活"
    "fair" -> "还可以"
    else -> "--"
}

fun aestheticTagColor(tag: String?): String = when (tag) {
    "excellent" -> "#1E8E54"
    "good" -> "#C47E00"
    "fair" -> "#4DA8DA"
    "ordinary" -> "#6B7280"
    else -> "#6B7280"
}

/**
 * A non-null icon that is not in the list is returned unchanged. Only a null icon falls back to
 * the lightbulb emoji.
 */
fun iconEmoji(icon: String?): String = when (icon) {
    "lightbulb" -> "💡"
    "warning" -> "⚠️"
    "success" -> "✅"
    "info" -> "ℹ️"
    "danger" -> "🚫"
    else -> icon ?: "💡"
}
