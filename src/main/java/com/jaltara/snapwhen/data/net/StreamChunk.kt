package com.jaltara.snapwhen.data.net

/** 流式响应单个 chunk 解析后的结构 */
data class StreamChunk(
    val text: String = "",
    val done: Boolean = false,
    val error: String? = null,
    val raw: String = ""
)
