/*
 * Holds authentication constants: DataStore file names, numeric role codes, timing windows and
 * preference key strings. The timing windows are in milliseconds, except the SMS cooldown, which
 * is in seconds.
 */
package com.jaltara.snapwhen.data.local

/**
 * 认证相关常量。
 * 普通用户角色为 2，访客固定为 3。
 */
object AuthConfig {
    const val STORE_AUTH = "snapwhen_auth"
    const val STORE_SETTINGS = "snapwhen_settings"

    /** 平台标识，固定为 ANDROID */
    const val PLATFORM = "ANDROID"

    /**
     * Role codes are plain ints, with ROLE_UNKNOWN at -1 so it cannot clash with the defined roles
     * 0, 2 and 3.
     */
    const val ROLE_SUPER_ADMIN = 0
    const val ROLE_NORMAL = 2
    const val ROLE_GUEST = 3
    const val ROLE_UNKNOWN = -1

    /** 签名密钥过期兜底：7200 秒 */
    const val SIGN_SECRET_DEFAULT_TTL_MS = 7200L * 1000

    /** token 即将过期判定：提前 5 分钟刷新 */
    const val REFRESH_AHEAD_MS = 5L * 60 * 1000

    /** 时间戳防重放容忍度：5 分钟 */
    const val TIMESTAMP_TOLERANCE_MS = 5L * 60 * 1000

    /** 签名密钥提前 5 分钟刷新 */
    const val SIGN_SECRET_REFRESH_AHEAD_MS = 5L * 60 * 1000

    /** 发码限流：60 秒 */
    const val SMS_COOLDOWN_SECONDS = 60

    /**
     * These are the string key names under which tokens, role, signing secret, remembered phone
     * and device id are stored.
     */
    const val ACCESS_TOKEN_KEY = "snapwhen_access_token"
    const val REFRESH_TOKEN_KEY = "snapwhen_refresh_token"
    const val EXPIRES_IN_KEY = "snapwhen_token_expires_in"
    const val USER_ROLE_KEY = "snapwhen_user_role"
    const val SIGN_SECRET_KEY = "snapwhen_sign_secret"
    const val SIGN_SECRET_EXPIRE_KEY = "snapwhen_sign_secret_expire"
    const val REMEMBER_PHONE_KEY = "snapwhen_remember_phone"
    const val DEVICE_ID_KEY = "snapwhen_device_id"
}
