package com.jaltara.snapwhen.platform.nav

/**
 * brandColor packs ARGB into a Long; the 0xFF high byte means fully opaque.
 */
data class NavAppCandidate(
    val displayName: String,
    val appId: String,           // 内部标识
    val brandColor: Long,        // ARGB 颜色值，如 0xFF2244CC
    val detectLink: String, // 用于探测是否已安装的 scheme 链接
    val androidPackage: String?,  // Android 包名
    val uriTemplate: String,     // URI 模板，占位符：{lat} {lon} {name}
    val iconResName: String,   // 图标资源名
    val iconFallbackChar: String, // 无图标时显示的首字
)
