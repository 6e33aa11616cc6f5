package com.jaltara.snapwhen.data.net

/**
 * 在 HTTP 层协调 token 刷新。
 */
interface AuthSessionProvider {
    /**
     * 保证有一份有效的 access token 并返回它。
     */
    suspend fun ensureValidAccessToken(): String

    /**
     * 在收到 401 后调用。返回是否应对原请求重试。
     */
    suspend fun refreshForRetry(): Boolean
}
