package com.jaltara.snapwhen.domain.util

/**
 * 对象存储图片地址：追加图片处理参数，按宽度缩放并转为 WebP。
 */
object CosImageUrl {

    /** 宽度等比缩放 + WebP；空地址、非 http 地址与已带处理参数的地址原样返回。 */
    fun buildWebp(url: String, width: Int): String {
        if (url.isEmpty() || !url.startsWith("http") || url.contains("imageMogr2")) return url
        val sep = if (url.contains('?')) "&" else "?"
        return "$url${sep}imageMogr2/thumbnail/${width}x/format/webp"
    }
}
