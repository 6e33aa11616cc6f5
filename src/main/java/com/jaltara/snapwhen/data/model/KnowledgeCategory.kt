/*
 * Lesson category with display fields; lessonCount is stored apart from lessons, which defaults to
 * empty, so the two need not agree.
 */
package com.jaltara.snapwhen.data.model

data class KnowledgeCategory(
    val categoryId: String,
    val categoryName: String,
    val emoji: String,
    val gradientStart: String,
    val gradientEnd: String,
    val description: String,
    val lessonCount: Int,
    val durationMinutes: Int,
    val available: Boolean,
    val lessons: List<KnowledgeLesson> = emptyList(),
)
