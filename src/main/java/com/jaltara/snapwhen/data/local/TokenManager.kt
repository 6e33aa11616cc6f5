/*
 * Keeps the signed-in session for the whole process: an access token and its expiry, a signing
 * secret with its own expiry, and a role read from the token, all mirrored in authDataStore
 * together with the refresh token. init must run first, because it stores the application context
 * and restores unexpired values. saveTokens reads appContext without checking initialized. The
 * refresh-token, phone and clear paths return early before init. Validity checks use memory only
 * and compare the clock against each expiry minus an AuthConfig lead time.
 */
package com.jaltara.snapwhen.data.local

import android.content.Context
import android.util.Base64
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.jaltara.snapwhen.data.model.TokenResultVO
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 基于 Preferences DataStore 的 Token 管理器。
 * AccessToken、签名密钥与角色缓存在内存,同时与 RefreshToken 一并持久化。
 * App 启动时从 DataStore 恢复未过期的值。
 */
object TokenManager {

    /**
     * KEY_EXPIRE_AT holds an absolute epoch-millis time, not a time-to-live, whatever its key text
     * says.
     */
    private val KEY_REFRESH = stringPreferencesKey("snapwhen_refresh_token")
    private val KEY_ACCESS = stringPreferencesKey("snapwhen_access_token")
    private val KEY_EXPIRE_AT = longPreferencesKey("snapwhen_token_expires_in")
    private val KEY_SIGN_SECRET = stringPreferencesKey("snapwhen_sign_secret")
    private val KEY_SIGN_SECRET_EXPIRE = longPreferencesKey("snapwhen_sign_secret_expire")
    private val KEY_ROLE = longPreferencesKey("snapwhen_user_role")

    @Volatile
    private var accessToken: String = ""

    /**
     * Returns the cached token even when it has expired, so callers should pair it with
     * isAccessTokenValid.
     */
    fun getAccessToken(): String = accessToken

    /**
     * Epoch milliseconds at which the access token lapses; 0 means none is held.
     */
    @Volatile
    private var expireAt: Long = 0L

    /** 签名密钥,随 Token 下发,缓存在内存并持久化到 DataStore */
    @Volatile
    private var storedSignSecret: String = ""

    @Volatile
    private var signSecretExpireAt: Long = 0L

    /** 签名密钥距过期超过 5 分钟时返回该密钥,否则返回空串 */
    fun getSignSecret(): String {
        // With lead L, a secret expiring at T is returned only while now < T − L, so it is treated
        // as gone slightly before it really expires.
        if (storedSignSecret.isNotEmpty() && System.currentTimeMillis() < signSecretExpireAt - AuthConfig.SIGN_SECRET_REFRESH_AHEAD_MS) {
            return storedSignSecret
        }
        return ""
    }

    /** 用户角色:3=游客, -1=未知或未登录 */
    @Volatile
    var userRole: Int = AuthConfig.ROLE_UNKNOWN
        private set

    @Volatile
    private var initialized = false

    private val json = Json { ignoreUnknownKeys = true }

    private lateinit var appContext: Context

    /**
     * App 启动时调用,从 DataStore 恢复 AccessToken、签名密钥与角色。
     */
    suspend fun init(context: Context) {
        // initialized is set before the restore, so DataStore calls stay enabled even if the
        // restore fails.
        appContext = context.applicationContext
        initialized = true
        restoreFromStore()
    }

    private suspend fun restoreFromStore() {
        try {
            val prefs = appContext.authDataStore.data.first()
            val storedAccess = prefs[KEY_ACCESS] ?: ""
            val storedExpireAt = prefs[KEY_EXPIRE_AT] ?: 0L
            // Missing or already-expired values are skipped and the empty defaults stay, so after
            // a long gap the app starts with no usable access token.
            if (storedAccess.isNotEmpty() && storedExpireAt > System.currentTimeMillis()) {
                accessToken = storedAccess
                expireAt = storedExpireAt
            }
            val storedSecret = prefs[KEY_SIGN_SECRET] ?: ""
            val storedSecretExpireAt = prefs[KEY_SIGN_SECRET_EXPIRE] ?: 0L
            if (storedSecret.isNotEmpty() && storedSecretExpireAt > System.currentTimeMillis()) {
                storedSignSecret = storedSecret
                signSecretExpireAt = storedSecretExpireAt
            }
            // The role is restored whether or not the token is still valid; a missing or negative
            // value leaves ROLE_UNKNOWN.
            val storedRole = prefs[KEY_ROLE] ?: -1L
            if (storedRole >= 0) userRole = storedRole.toInt()
        } catch (_: Exception) {
            // 读取失败时重置内存状态
            accessToken = ""
            // Any read failure drops every in-memory field back to its empty default.
            expireAt = 0L
            storedSignSecret = ""
            signSecretExpireAt = 0L
            userRole = AuthConfig.ROLE_UNKNOWN
        }
    }

    /** 登录/刷新成功后持久化两个 Token + 签名密钥 */
    suspend fun saveTokens(token: TokenResultVO) {
        accessToken = token.accessToken
        // expiresIn is in seconds; for example, 3600 gives now + 3,600,000 ms.
        expireAt = System.currentTimeMillis() + token.expiresIn * 1000L

        val parsedRole = parseRoleFromJwt(token.accessToken)
        // If the JWT has no readable role, the previous role is kept rather than reset.
        if (parsedRole >= 0) userRole = parsedRole

        token.signSecret?.takeIf { it.isNotEmpty() }?.let { secret ->
            storedSignSecret = secret
            val expireSec = token.signSecretExpire
            // A missing or non-positive signSecretExpire falls back to 7200 s, which is two hours.
            val ttlSec = if (expireSec != null && expireSec > 0) expireSec else 7200L
            signSecretExpireAt = System.currentTimeMillis() + ttlSec * 1000L
        }

        appContext.authDataStore.edit { prefs ->
            prefs[KEY_REFRESH] = token.refreshToken
            prefs[KEY_ACCESS] = token.accessToken
            prefs[KEY_EXPIRE_AT] = expireAt
            // When this response carries no secret, the earlier in-memory secret is written again
            // with its old expiry.
            if (storedSignSecret.isNotEmpty()) {
                prefs[KEY_SIGN_SECRET] = storedSignSecret
                prefs[KEY_SIGN_SECRET_EXPIRE] = signSecretExpireAt
            }
            if (userRole >= 0) prefs[KEY_ROLE] = userRole.toLong()
        }
    }

    suspend fun getRefreshToken(): String {
        // Before init this returns an empty string, so isLoggedIn reports false.
        if (!initialized) return ""
        return try {
            appContext.authDataStore.data.first()[KEY_REFRESH] ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /** AccessToken 是否可用(内存判断,距过期超过 5 分钟) */
    fun isAccessTokenValid(): Boolean {
        // This uses the same lead rule as getSignSecret, so a refresh can start before the token
        // actually expires.
        return accessToken.isNotEmpty() && System.currentTimeMillis() < expireAt - AuthConfig.REFRESH_AHEAD_MS
    }

    /** RefreshToken 是否存在(即是否登录过) */
    suspend fun isLoggedIn(): Boolean {
        return getRefreshToken().isNotEmpty()
    }

    /** 清除全部 Token(登出) */
    suspend fun clear() {
        accessToken = ""
        expireAt = 0L
        storedSignSecret = ""
        signSecretExpireAt = 0L
        userRole = AuthConfig.ROLE_UNKNOWN
        // Memory is always cleared, but DataStore is touched only after init.
        if (!initialized) return
        appContext.authDataStore.edit { prefs ->
            prefs.remove(KEY_REFRESH)
            prefs.remove(KEY_ACCESS)
            prefs.remove(KEY_EXPIRE_AT)
            prefs.remove(KEY_SIGN_SECRET)
            prefs.remove(KEY_SIGN_SECRET_EXPIRE)
            prefs.remove(KEY_ROLE)
        }
    }

    /** 是否游客模式(role=3) */
    fun isGuestMode(): Boolean = userRole == AuthConfig.ROLE_GUEST

    /** 保存记住的手机号 */
    suspend fun saveRememberedPhone(phone: String) {
        // Calls made before init are silently dropped.
        if (!initialized) return
        appContext.authDataStore.edit { prefs ->
            prefs[stringPreferencesKey("snapwhen_remember_phone")] = phone
        }
    }

    /** 读取已记住的手机号, 未保存时返回空串 */
    suspend fun getRememberedPhone(): String {
        if (!initialized) return ""
        return try {
            appContext.authDataStore.data.first()[stringPreferencesKey("snapwhen_remember_phone")] ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /** 从 JWT payload 解析 role 字段,失败返回 -1 */
    private fun parseRoleFromJwt(jwt: String): Int {
        return try {
            val parts = jwt.split(".")
            if (parts.size < 2) return -1
            val payload = parts[1]
            // URL-safe Base64 解码(JWT 标准)
            val b64 = payload.replace('-', '+').replace('_', '/')
            // Restores the Base64 padding that JWT strips; for example, a length of 10 needs 2
            // "=", while a length of 12 needs none.
            val pad = (4 - b64.length % 4) % 4
            val padded = b64 + "=".repeat(pad)
            val decoded = Base64.decode(padded, Base64.DEFAULT)
            val jsonStr = String(decoded, Charsets.UTF_8)
            val obj = json.decodeFromString(
                JsonObject.serializer(),
                jsonStr
            )
            // content accepts the role whether it is a JSON number or a string; any non-integer
            // value yields -1.
            obj["role"]?.jsonPrimitive?.content?.toIntOrNull() ?: -1
        } catch (_: Exception) {
            -1
        }
    }
}
