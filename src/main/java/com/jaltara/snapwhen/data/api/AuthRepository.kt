/*
 * Wraps the backend's authentication endpoints (public key, password, SMS and guest login,
 * registration, SMS sending, password reset, refresh and logout) and acts as the token session
 * provider for ApiClient. Login-type calls get the cached RSA public key first, encrypt the
 * sensitive fields with it, add a fresh nonce and millisecond timestamp, and send JSON through
 * authRequest or authRequestUnit, which turn ApiException into AuthError. Successful logins store
 * the returned tokens in TokenManager. ensureValidAccessToken and refreshForRetry share
 * refreshLock, so concurrent callers trigger at most one refresh at a time. logout clears the
 * stored tokens and the cached public key together.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.AuthError
import com.jaltara.snapwhen.data.model.GuestLoginRequest
import com.jaltara.snapwhen.data.model.LoginRequest
import com.jaltara.snapwhen.data.model.PhoneLoginRequest
import com.jaltara.snapwhen.data.model.PublicKeyVO
import com.jaltara.snapwhen.data.model.RefreshTokenRequest
import com.jaltara.snapwhen.data.model.RegisterRequest
import com.jaltara.snapwhen.data.model.ResetPasswordRequest
import com.jaltara.snapwhen.data.model.SendSmsRequest
import com.jaltara.snapwhen.data.model.TokenResultVO
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.data.net.AuthSessionProvider
import com.jaltara.snapwhen.data.net.RsaUtil
import com.jaltara.snapwhen.ui.nav.AppNav
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.serializer

/**
 * 认证 API 仓储层
 */
object AuthRepository : AuthSessionProvider {

    private const val TAG = "AuthRepository"

    // -------------------- 公钥缓存 -------------------- //

    @Volatile
    private var cachedPublicKey: String = ""
    /**
     * Guards the one network fetch of the public key; cachedPublicKey is treated as unfetched
     * while empty, and logout resets it to empty so the next call fetches it again.
     */
    private val publicKeyMutex = Mutex()

    /**
     * 注册为令牌会话提供者
     */
    fun init() {
        // Registers this object as ApiClient's session provider; until it runs, ApiClient cannot
        // reach ensureValidAccessToken or refreshForRetry here.
        ApiClient.session = this
    }

    // -------------------- 公钥获取 -------------------- //

    /**
     * 获取 RSA 公钥（单例缓存）
     */
    @Throws(AuthError::class)
    suspend fun getPublicKey(): String {
        // Lock-free fast path; the @Volatile field makes a key stored by another coroutine visible
        // here without taking the mutex.
        if (cachedPublicKey.isNotEmpty()) {
            return cachedPublicKey
        }

        // 加锁后再次检查，避免并发重复请求公钥
        return publicKeyMutex.withLock {
            // Second check after acquiring the lock: coroutines that queued behind the first fetch
            // find the key it stored and return it, so an empty cache causes only one GET.
            if (cachedPublicKey.isNotEmpty()) {
                return cachedPublicKey
            }

            // Goes through authRequest, so a failed fetch surfaces as AuthError and leaves the
            // cache empty for the next attempt.
            val response = authRequest<PublicKeyVO>(
                path = "/auth/public-key",
                method = "GET"
            )

            cachedPublicKey = response.publicKey
            cachedPublicKey
        }
    }

    // -------------------- 登录 -------------------- //

    /**
     * 登录
     * @param phone 手机号（将 RSA 加密）
     * @param password 密码（将 RSA 加密）
     * @return 令牌结果
     */
    @Throws(AuthError::class)
    suspend fun login(phone: String, password: String): TokenResultVO {
        // Phone and password are encrypted separately with the same key; a failure in getPublicKey
        // stops the login before any request is built.
        val publicKey = getPublicKey()
        val encryptedPhone = RsaUtil.encrypt(phone, publicKey)
        val encryptedPassword = RsaUtil.encrypt(password, publicKey)

        // Each request carries a new random nonce and the current epoch milliseconds as a string,
        // so two identical logins still send different bodies.
        val body = LoginRequest(
            phoneEnc = encryptedPhone,
            passwordEnc = encryptedPassword,
            nonce = generateNonce(),
            timestamp = System.currentTimeMillis().toString()
        )

        // The type parameter of authRequest is inferred from the declared TokenResultVO; tokens
        // are saved only after the request succeeds, so a thrown AuthError leaves the previously
        // stored tokens in place.
        val token: TokenResultVO = authRequest(
            path = "/auth/login",
            method = "POST",
            body = ApiClient.json.encodeToString(LoginRequest.serializer(), body)
        )

        // 保存令牌
        TokenManager.saveTokens(token)
        return token
    }

    // -------------------- 手机验证码登录 -------------------- //

    /**
     * 手机验证码登录
     * @param phone 手机号（将 RSA 加密）
     * @param smsCode 短信验证码
     * @param platform 平台标识，默认 ANDROID
     * @param deviceFingerprint 设备指纹
     * @return 令牌结果
     */
    @Throws(AuthError::class)
    suspend fun phoneLogin(
        phone: String,
        smsCode: String,
        platform: String = "ANDROID",
        deviceFingerprint: String? = null
    ): TokenResultVO {
        // Only the phone number is encrypted here; smsCode, platform and the optional
        // deviceFingerprint go in the body as given.
        val publicKey = getPublicKey()
        val encryptedPhone = RsaUtil.encrypt(phone, publicKey)

        val body = PhoneLoginRequest(
            phoneEnc = encryptedPhone,
            smsCode = smsCode,
            platform = platform,
            nonce = generateNonce(),
            timestamp = System.currentTimeMillis().toString(),
            deviceFingerprint = deviceFingerprint
        )

        val token: TokenResultVO = authRequest(
            path = "/auth/phone-login",
            method = "POST",
            body = ApiClient.json.encodeToString(PhoneLoginRequest.serializer(), body)
        )

        TokenManager.saveTokens(token)
        return token
    }

    // -------------------- 游客登录 -------------------- //

    /**
     * 游客登录
     * @return 令牌结果
     */
    @Throws(AuthError::class)
    suspend fun guestLogin(): TokenResultVO {
        // Guest login needs no public key, so it makes a single request with no key fetch before
        // it.
        val body = GuestLoginRequest(
            nonce = generateNonce(),
            timestamp = System.currentTimeMillis().toString()
        )

        val token: TokenResultVO = authRequest(
            path = "/auth/guest",
            method = "POST",
            body = ApiClient.json.encodeToString(GuestLoginRequest.serializer(), body)
        )

        TokenManager.saveTokens(token)
        return token
    }

    // -------------------- 注册 -------------------- //

    /**
     * 用户注册
     * @param params 注册参数
     * @return 令牌结果
     */
    @Throws(AuthError::class)
    suspend fun register(params: RegisterParams): TokenResultVO {
        val publicKey = getPublicKey()
        val encryptedPhone = RsaUtil.encrypt(params.phone, publicKey)
        val encryptedPassword = RsaUtil.encrypt(params.password, publicKey)
        // The email is encrypted only when it is non-null and non-empty; both null and "" produce
        // emailEnc = null.
        val encryptedEmail = params.email?.takeIf { it.isNotEmpty() }?.let {
            RsaUtil.encrypt(it, publicKey)
        }

        val body = RegisterRequest(
            phoneEnc = encryptedPhone,
            passwordEnc = encryptedPassword,
            nickname = params.nickname,
            smsCode = params.smsCode,
            nonce = generateNonce(),
            timestamp = System.currentTimeMillis().toString(),
            emailEnc = encryptedEmail,
            deviceFingerprint = params.deviceFingerprint
        )

        val token: TokenResultVO = authRequest(
            path = "/auth/register",
            method = "POST",
            body = ApiClient.json.encodeToString(RegisterRequest.serializer(), body)
        )

        TokenManager.saveTokens(token)
        return token
    }

    // -------------------- 获取短信验证码 -------------------- //

    /**
     * 发送短信验证码
     * @param phone 手机号（将 RSA 加密）
     * @param scene 验证码场景，可为空
     */
    @Throws(AuthError::class)
    suspend fun sendSmsCode(
        phone: String,
        scene: String? = null
    ) {
        val publicKey = getPublicKey()
        val encryptedPhone = RsaUtil.encrypt(phone, publicKey)

        val body = SendSmsRequest(
            phoneEnc = encryptedPhone,
            nonce = generateNonce(),
            timestamp = System.currentTimeMillis().toString(),
            scene = scene
        )

        // Uses the Unit variant because no response body is decoded; nothing is written to
        // TokenManager.
        authRequestUnit(
            path = "/auth/sms/send",
            method = "POST",
            body = ApiClient.json.encodeToString(SendSmsRequest.serializer(), body)
        )
    }

    // -------------------- 重置密码 -------------------- //

    /**
     * 重置密码
     * @param phone 手机号（将 RSA 加密）
     * @param newPassword 新密码（将 RSA 加密）
     * @param smsCode 短信验证码
     */
    @Throws(AuthError::class)
    suspend fun resetPassword(phone: String, newPassword: String, smsCode: String) {
        val publicKey = getPublicKey()
        val encryptedPhone = RsaUtil.encrypt(phone, publicKey)
        val encryptedPassword = RsaUtil.encrypt(newPassword, publicKey)

        val body = ResetPasswordRequest(
            phoneEnc = encryptedPhone,
            newPasswordEnc = encryptedPassword,
            smsCode = smsCode,
            nonce = generateNonce(),
            timestamp = System.currentTimeMillis().toString()
        )

        // Stored tokens are cleared only after the reset request succeeds; if it throws AuthError,
        // the current session stays stored.
        authRequestUnit(
            path = "/auth/reset-password",
            method = "POST",
            body = ApiClient.json.encodeToString(ResetPasswordRequest.serializer(), body)
        )
        TokenManager.clear()
    }

    // -------------------- Token 刷新 -------------------- //

    /**
     * 刷新令牌
     * @return 新令牌结果
     */
    suspend fun refresh(): TokenResultVO {
        // With no refresh token stored, the user is sent to login and AuthError is thrown without
        // contacting the server.
        val refreshToken = TokenManager.getRefreshToken()
        if (refreshToken.isEmpty()) {
            redirectToLogin()
            throw AuthError("未登录，请重新登录")
        }

        val body = RefreshTokenRequest(
            refreshToken = refreshToken
        )

        val token: TokenResultVO = try {
            authRequest(
                path = "/auth/refresh",
                method = "POST",
                body = ApiClient.json.encodeToString(RefreshTokenRequest.serializer(), body)
            )
        } catch (err: AuthError) {
            // Null message or code become empty strings so the substring and equality checks below
            // are defined.
            val msg = err.message ?: ""
            val code = err.errorCode ?: ""

            // Tokens are cleared and login shown only for authentication failures; in every case a
            // new AuthError is thrown, carrying the original message or a fallback when it was
            // null.
            if (isAuthenticationError(msg, code)) {
                TokenManager.clear()
                redirectToLogin()
            }
            throw AuthError(err.message ?: "Token刷新失败", err.errorCode)
        }

        // The new pair replaces the stored tokens before it is returned to ensureValidAccessToken
        // or refreshForRetry.
        TokenManager.saveTokens(token)
        return token
    }

    // -------------------- AuthSessionProvider 接口实现 -------------------- //

    private val refreshLock = Mutex()

    /**
     * Fast path: a still-valid token is returned without taking refreshLock.
     */
    override suspend fun ensureValidAccessToken(): String {
        if (TokenManager.isAccessTokenValid()) {
            return TokenManager.getAccessToken()
        }
        // 使用互斥锁确保同一时间只有一个刷新请求
        return refreshLock.withLock {
            // Re-checked under the lock, because a caller that held the lock may already have
            // refreshed; waiters then return its token instead of refreshing again. A failed
            // refresh throws AuthError to the caller.
            if (!TokenManager.isAccessTokenValid()) {
                refresh()
            }
            TokenManager.getAccessToken()
        }
    }

    /**
     * The result only says whether a usable token should now exist. Every failure, AuthError
     * included, becomes false. The token the server refused is refreshed even while it looks
     * unexpired; one replaced by another caller in the meantime skips the refresh and returns true.
     */
    override suspend fun refreshForRetry(): Boolean {
        val refused = TokenManager.getAccessToken()
        return try {
            refreshLock.withLock {
                if (TokenManager.getAccessToken() == refused) {
                    refresh()
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    // -------------------- 登出 -------------------- //

    /**
     * 登出
     * 效果：调用后端登出接口，然后清除本地存储
     */
    suspend fun logout() {
        // The token is read before the try so the logout request is sent only when a session
        // exists; any failure is swallowed and cleanup in finally runs regardless.
        val token = TokenManager.getAccessToken()
        try {
            if (token.isNotEmpty()) {
                ApiClient.requestUnit(
                    path = "/auth/logout",
                    method = "POST",
                    body = "",
                    requireAuth = false,
                    tag = "AuthRepository"
                )
            }
        } catch (_: Exception) {
            // 即使调用失败也继续清除
        } finally {
            TokenManager.clear()
            // Dropping the cached key makes the next login-type call fetch a fresh public key.
            cachedPublicKey = ""
            // 清理AI导览会话记录
            try {
                // Failures here are ignored so logout itself never throws from cleanup.
                SettingsStore.clearAiGuideSession()
            } catch (_: Exception) {
                // ignore
            }
        }
    }

    // -------------------- 辅助方法 -------------------- //

    /**
     * 判断刷新失败是否属于认证失效（需要清除Token并重新登录）
     */
    private fun isAuthenticationError(msg: String, code: String): Boolean {
        // 明确的认证失效错误
        if (msg.contains("设备环境变化") || msg.contains("Refresh Token已被使用") ||
            msg.contains("Refresh Token无效") || msg.contains("已过期") ||
            msg.contains("用户不存在") || msg.contains("已禁用") ||
            msg.contains("登录状态异常") || msg.contains("请重新登录") ||
            code == "AUTH_EXPIRED" || code == "TOKEN_REVOKED"
        ) {
            // Authentication phrases and the codes AUTH_EXPIRED and TOKEN_REVOKED are checked
            // first, so they win over network words; for example msg "" with code "TOKEN_REVOKED"
            // returns true here.
            return true
        }

        // 网络类错误不清除Token
        if (msg.contains("网络请求失败") || msg.contains("服务繁忙") ||
            msg.contains("网络") || msg.contains("超时") ||
            msg.contains("连接")
        ) {
            // Network-style messages keep the tokens so a later refresh can be retried.
            return false
        }

        // Anything unmatched counts as an authentication failure; for example msg "" with code ""
        // reaches this line and returns true.
        return true  // 默认清除Token
    }

    /**
     * Navigation errors are swallowed so the caller still reaches its throw of AuthError.
     */
    private fun redirectToLogin() {
        try {
            AppNav.clearToLogin()
        } catch (_: Exception) { }
    }

    /**
     * UUID.randomUUID gives a random 36-character string per call.
     */
    private fun generateNonce(): String = UUID.randomUUID().toString()

    // -------------------- 底层请求 -------------------- //

    @Throws(AuthError::class)
    private suspend inline fun <reified T> authRequest(
        path: String,
        method: String,
        body: String? = null
    ): T {
        // The reified T lets serializer<T>() be resolved at each call site; every call passes
        // requireAuth = false.
        try {
            return ApiClient.request(
                path,
                method,
                body,
                serializer<T>(),
                requireAuth = false,
                tag = "AuthRepository"
            )
        } catch (e: ApiException) {
            // Only ApiException is translated, keeping its message and errorCode; other exceptions
            // pass through unchanged.
            throw AuthError(e.message, e.errorCode)
        }
    }

    @Throws(AuthError::class)
    private suspend fun authRequestUnit(
        path: String,
        method: String,
        body: String? = null
    ) {
        try {
            // Same translation as authRequest, for endpoints whose response body is not decoded.
            ApiClient.requestUnit(
                path = path,
                method = method,
                body = body,
                requireAuth = false,
                tag = "AuthRepository"
            )
        } catch (e: ApiException) {
            throw AuthError(e.message, e.errorCode)
        }
    }
}
