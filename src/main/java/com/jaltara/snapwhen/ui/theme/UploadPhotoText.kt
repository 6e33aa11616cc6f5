package com.jaltara.snapwhen.ui.theme

/**
 * 上传入口按轨向展示的文案，sunrise / sunset 两套。
 */
data class UploadPhotoText(
    /** 上传占位提示。 */
    val placeholderHint: String,
    /** 校验说明。 */
    val validateSubText: String,
    /** 已进入场景窗口的提示。 */
    val windowHint: String,
)
