package com.jaltara.snapwhen.domain.util

/**
 * 对象存储（COS）图片处理地址：按目标宽度缩放并转为 WebP。
 * 空地址原样返回；已带处理参数的地址不再追加。
 */
object CosImageUrl {
    fun buildWebp(url: String, width: Int): String {
        if (url.isEmpty() || url.contains("imageMogr2")) return url
        val sep = if (url.contains('?')) "&" else "?"
        return "$url${sep}imageMogr2/thumbnail/${width}x/format/webp"
    }
}
