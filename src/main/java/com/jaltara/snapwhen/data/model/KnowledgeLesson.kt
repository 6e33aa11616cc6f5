/*
 * Lesson made of sections; every field has a default, so it can be built with no arguments.
 */
package com.jaltara.snapwhen.data.model

data class KnowledgeLesson(
    val lessonId: String = "",
    val title: String = "",
    val summary: String = "",
    val difficulty: String = "",
    val recommended: Boolean = false,
    val readingMinutes: Int = 0,
    val sections: List<LessonSection> = emptyList(),
)
