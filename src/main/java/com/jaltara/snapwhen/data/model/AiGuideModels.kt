/*
 * Holds the preset question list, a parser that turns `**`-marked text into plain and bold
 * segments, and limits for cached sessions and input length.
 */
package com.jaltara.snapwhen.data.model

val DEFAULT_FAQ = listOf(
    "如何查看日落预测？",
    "怎么拍出好的日落照片？",
    "剪影怎么拍才好看？",
    "预测分数是什么意思？",
    "黄金时刻是什么时候？",
    "手机怎么拍月亮？"
)

/**
 * Splits text on `**` markers into plain and bold segments.
 * An unclosed `**` is kept as plain text together with the rest of the string.
 */
fun parseBoldSegments(text: String): List<TextSegment> {
    val segments = mutableListOf<TextSegment>()
    // Empty input gives an empty list rather than one empty segment.
    if (text.isEmpty()) return segments
    var i = 0
    while (i < text.length) {
        val boldStart = text.indexOf("**", i)
        if (boldStart < 0) {
            if (i < text.length) {
                segments.add(TextSegment(text.substring(i), false))
            }
            break
        }
        if (boldStart > i) {
            segments.add(TextSegment(text.substring(i, boldStart), false))
        }
        // The search starts past the opening marker so it cannot match itself; for "a **b** c"
        // this yields "a " plain, "b" bold and " c" plain.
        val boldEnd = text.indexOf("**", boldStart + 2)
        if (boldEnd < 0) {
            segments.add(TextSegment(text.substring(boldStart), false))
            break
        }
        // Adjacent markers such as "****" produce an empty bold segment.
        segments.add(TextSegment(text.substring(boldStart + 2, boldEnd), true))
        // Scanning resumes after the closing marker.
        i = boldEnd + 2
    }
    return segments
}

const val AI_GUIDE_PREF_KEY = "ai_guide_last_session"
const val AI_GUIDE_MAX_CACHED_MESSAGES = 20
const val AI_GUIDE_MAX_INPUT_LENGTH = 200
