/*
 * Part of the stand-in server (see StubServer.kt): accounts and sign-in. An RSA key pair made at
 * start (phone, password and email arrive RSA-encrypted), accounts keyed by phone with salted PBKDF2
 * password hashes, SMS codes issued per phone and scene and printed to the log (no SMS gateway), at
 * most one a minute for a phone and scene,
 * JWT-shaped access tokens signed with HMAC-SHA256 carrying the role (3 guest, 2 user), and opaque
 * refresh tokens that rotate on use.
 */
package com.jaltara.snapwhen.stubserver

import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

class Account(
    val id: Long,
    var phone: String,
    var nickname: String,
    val role: Int,
) {
    var passwordSalt = ByteArray(0)
    var passwordHash = ByteArray(0)
    var email = ""
    var avatarUrl = ""
    var bio = ""
    val createdAt: String = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
    val displayId: String get() = "SW" + (100000 + id)
}

/** The resend interval of an SMS code for one phone and scene. */
private const val SMS_INTERVAL_MS = 60_000L

class AuthApi(private val server: StubServer) {
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val tokenKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val random = SecureRandom()
    private val ids = AtomicLong(1000)

    val accounts = ConcurrentHashMap<Long, Account>()
    private val smsCodes = ConcurrentHashMap<String, String>() // "$phone|$scene" -> code
    private val smsSentAt = ConcurrentHashMap<String, Long>() // "$phone|$scene" -> when the last code went out (ms)
    private val refreshTokens = ConcurrentHashMap<String, Session>()
    private val sessions = ConcurrentHashMap<String, Session>()

    /** Access tokens live this long (s); the client refreshes 5 minutes before the end. */
    @Volatile var accessTtlSeconds: Long = 7200

    class Session(val id: String, val userId: Long) { @Volatile var generation = 0 }

    fun register() {
        server.route("GET", "/auth/public-key") {
            Reply.ok(buildJsonObject { put("publicKey", Base64.getEncoder().encodeToString(keyPair.public.encoded)) })
        }
        server.route("POST", "/auth/guest") {
            val guest = Account(ids.incrementAndGet(), "", "游客", role = 3)
            accounts[guest.id] = guest
            Reply.ok(issue(guest, isNewUser = true))
        }
        server.route("POST", "/auth/login") { c ->
            val phone = decrypt(c.need("phoneEnc"))
            val password = decrypt(c.need("passwordEnc"))
            val account = byPhone(phone)
            if (account == null || !verify(account, password)) fail("手机号或密码错误", "LOGIN_FAILED")
            Reply.ok(issue(account, isNewUser = false))
        }
        server.route("POST", "/auth/phone-login") { c ->
            val phone = decrypt(c.need("phoneEnc"))
            checkCode(phone, null, c.need("smsCode"))
            val existing = byPhone(phone)
            val account = existing ?: newUser(phone, "用户" + phone.takeLast(4))
            Reply.ok(issue(account, isNewUser = existing == null))
        }
        server.route("POST", "/auth/register") { c ->
            val phone = decrypt(c.need("phoneEnc"))
            val password = decrypt(c.need("passwordEnc"))
            if (byPhone(phone) != null) fail("该手机号已注册", "PHONE_REGISTERED")
            checkCode(phone, "REGISTER", c.need("smsCode"))
            val account = newUser(phone, c.need("nickname"))
            setPassword(account, password)
            c.str("emailEnc")?.let { account.email = decrypt(it) }
            Reply.ok(issue(account, isNewUser = true))
        }
        server.route("POST", "/auth/sms/send") { c -> unit {
            val phone = decrypt(c.need("phoneEnc"))
            if (!Regex("^1\\d{10}$").matches(phone)) fail("手机号格式不正确", "PHONE_INVALID")
            val scene = c.str("scene")
            if (scene == "REGISTER" && byPhone(phone) != null) fail("该手机号已注册", "PHONE_REGISTERED")
            if (scene == "CHANGE_PHONE" && byPhone(phone) != null) fail("该手机号已被占用", "PHONE_REGISTERED")
            // one code per phone and scene a minute; the message names the seconds left, as the client reads them
            val left = (SMS_INTERVAL_MS - (System.currentTimeMillis() - (smsSentAt[key(phone, scene)] ?: 0L)) + 999) / 1000
            if (left > 0) fail("发送过于频繁，请${left}秒后再试", "SMS_TOO_FREQUENT")
            val code = (100000 + random.nextInt(900000)).toString()
            smsCodes[key(phone, scene)] = code
            smsSentAt[key(phone, scene)] = System.currentTimeMillis()
            println("[stub-server] SMS code for $phone (${scene ?: "LOGIN/RESET"}): $code")
            Reply.ok()
        } }
        server.route("POST", "/auth/reset-password") { c -> unit {
            val phone = decrypt(c.need("phoneEnc"))
            val account = byPhone(phone) ?: fail("该手机号未注册", "USER_NOT_FOUND")
            checkCode(phone, null, c.need("smsCode"))
            setPassword(account, decrypt(c.need("newPasswordEnc")))
            revokeAll(account.id)
            Reply.ok()
        } }
        server.route("POST", "/auth/refresh") { c ->
            val old = c.need("refreshToken")
            val session = refreshTokens.remove(old) ?: fail("Refresh Token无效，请重新登录", "TOKEN_REVOKED", 401)
            val account = accounts[session.userId] ?: fail("用户不存在", "TOKEN_REVOKED", 401)
            Reply.ok(issue(account, isNewUser = null, session = session))
        }
        server.route("POST", "/auth/logout") { c ->
            c.bearer()?.let { claims(it) }?.let { payload -> sessions.remove(payload["sid"]!!.jsonPrimitive.content) }
            refreshTokens.values.removeIf { !sessions.containsKey(it.id) }
            Reply.ok()
        }
    }

    /** A call the client makes with requestUnit, which reads only the HTTP code: its business errors go out as 400. */
    private fun unit(handler: () -> Reply): Reply = try {
        handler()
    } catch (e: ApiFailure) {
        throw if (e.status == 200) ApiFailure(e.message!!, e.code, 400) else e
    }

    // ---------------------------------------------------------------- accounts

    fun byPhone(phone: String): Account? = accounts.values.firstOrNull { it.role != 3 && it.phone == phone }

    fun newUser(phone: String, nickname: String): Account =
        Account(ids.incrementAndGet(), phone, nickname, role = 2).also {
            accounts[it.id] = it
            server.notices.notify(it.id, "欢迎加入 Snapwhen", "你好，$nickname！在首页选择地点和日期，即可查看日落与日出的拍摄预测。")
        }

    fun setPassword(account: Account, password: String) {
        account.passwordSalt = ByteArray(16).also { random.nextBytes(it) }
        account.passwordHash = hash(password, account.passwordSalt)
    }

    fun verify(account: Account, password: String): Boolean =
        account.passwordHash.isNotEmpty() && MessageDigest.isEqual(hash(password, account.passwordSalt), account.passwordHash)

    private fun hash(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded

    fun decrypt(base64: String): String = try {
        Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.DECRYPT_MODE, keyPair.private)
            doFinal(Base64.getDecoder().decode(base64)).toString(Charsets.UTF_8)
        }
    } catch (e: Exception) {
        fail("加密数据无效", "DECRYPT_FAILED", 400)
    }

    /** The code sent to [phone] for [scene] (null: login and reset), checked once. */
    fun checkCode(phone: String, scene: String?, code: String) {
        val expected = smsCodes[key(phone, scene)]
        if (expected == null || expected != code) fail("验证码错误或已过期", "SMS_CODE_INVALID")
        smsCodes.remove(key(phone, scene))
    }

    /** The last code issued to [phone] for [scene]; the log prints it too (tests and people read it). */
    fun lastCode(phone: String, scene: String? = null): String? = smsCodes[key(phone, scene)]

    private fun key(phone: String, scene: String?) = "$phone|${scene ?: ""}"

    fun delete(account: Account) {
        accounts.remove(account.id)
        revokeAll(account.id)
    }

    // ---------------------------------------------------------------- tokens

    private fun issue(account: Account, isNewUser: Boolean?, session: Session? = null): JsonObject {
        val s = session ?: Session(UUID.randomUUID().toString(), account.id).also { sessions[it.id] = it }
        val refresh = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")
        refreshTokens[refresh] = s
        val now = System.currentTimeMillis() / 1000
        val payload = buildJsonObject {
            put("sub", account.id.toString()); put("role", account.role); put("sid", s.id); put("gen", s.generation)
            put("iat", now); put("exp", now + accessTtlSeconds)
        }
        return buildJsonObject {
            put("accessToken", sign(payload))
            put("refreshToken", refresh)
            put("expiresIn", accessTtlSeconds)
            if (isNewUser != null) put("isNewUser", isNewUser)
            put("signSecret", UUID.randomUUID().toString().replace("-", ""))
            put("signSecretExpire", accessTtlSeconds)
        }
    }

    private fun sign(payload: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = enc.encodeToString(payload.toString().toByteArray())
        return "$head.$body." + enc.encodeToString(mac("$head.$body"))
    }

    private fun mac(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(tokenKey, "HmacSHA256")); doFinal(data.toByteArray()) }

    /** The verified payload of an access token, or null when it is forged or malformed. */
    private fun claims(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val sig = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(sig, mac(parts[0] + "." + parts[1]))) return null
        return runCatching {
            StubServer.json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))) as JsonObject
        }.getOrNull()
    }

    fun userOf(token: String?): Account? {
        val c = claims(token ?: return null) ?: return null
        val session = sessions[c["sid"]?.jsonPrimitive?.content] ?: return null
        val now = System.currentTimeMillis() / 1000
        if (c["exp"]!!.jsonPrimitive.long <= now || c["gen"]?.jsonPrimitive?.content != session.generation.toString()) return null
        return accounts[session.userId]
    }

    /** Ends every session of the user (password reset, account deleted). */
    fun revokeAll(userId: Long) {
        sessions.values.removeIf { it.userId == userId }
        refreshTokens.values.removeIf { it.userId == userId }
    }

    /** Makes the access tokens issued so far fail with 401 while refresh tokens stay valid. */
    fun expireAccessTokens() {
        sessions.values.forEach { it.generation++ }
    }
}
