package com.jaltara.snapwhen.data.model

/**
 * 拍摄参数
 */
data class PhotoParam(
    val label: String = "",
    val value: String = "",
    val note: String = ""
)
