package com.jaltara.snapwhen.ui.theme

/** 分享卡场景开关 */
data class ShareSceneSwitch(
    val showQrCode: Boolean,
    val showQrCaption: Boolean,
)
