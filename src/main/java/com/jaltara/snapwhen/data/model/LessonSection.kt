/*
 * Lesson section value holding heading, content, optional nullable tip fields, and lists that
 * default to empty.
 */
package com.jaltara.snapwhen.data.model

data class LessonSection(
    val heading: String = "",
    val content: String = "",
    val tipIcon: String? = null,
    val tipText: String? = null,
    val tipColor: String? = null,
    val params: List<PhotoParam> = emptyList(),
    val tips: List<String> = emptyList()
)
