package com.jaltara.snapwhen.data.local

/**
 * 设置相关的键名常量
 */
object SettingsKeys {
    /** 落日通知开关 */
    const val SUNSET_NOTIFY_ENABLED = "sunset_notify_enabled"
    /** 落日通知阈值 */
    const val SUNSET_NOTIFY_THRESHOLD = "sunset_notify_threshold"
    /** 地址城市 */
    const val ADDRESS_CITY = "address_city"
    /** 消息通知开关 */
    const val MESSAGE_NOTIFY_ENABLED = "message_notify_enabled"
    /** 分享时是否显示二维码 */
    const val SHARE_QR_ENABLED = "share_qr_enabled"
    /** 已通知的记录 ID */
    const val NOTIFIED_RECORD_IDS = "notified_record_ids"
    /** 深色模式开关 */
    const val DARK_MODE_ENABLED = "dark_mode_enabled"
    /** AI 向导上次会话 */
    const val AI_GUIDE_LAST_SESSION = "ai_guide_last_session"
    /** 首页缓存 */
    const val HOME_CACHE = "home_cache"
}
