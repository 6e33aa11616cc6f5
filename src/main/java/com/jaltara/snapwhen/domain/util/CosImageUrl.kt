package com.jaltara.snapwhen.domain.util

/** 腾讯云 COS 图片处理 URL（数据万象 imageMogr2）。 */
object CosImageUrl {
    /** 按宽度 [width] 等比缩放并转 WebP；非 http(s) 地址或已带处理参数的地址原样返回。 */
    fun buildWebp(url: String, width: Int): String {
        if (!url.startsWith("http") || url.contains("imageMogr2")) return url
        val sep = if (url.contains('?')) "&" else "?"
        return "$url${sep}imageMogr2/thumbnail/${width}x/format/webp"
    }
}
