/*
 * Part of the stand-in server (see StubServer.kt): the signed-in user's profile and account calls
 * (profile, password, phone, avatar, deactivate).
 */
package com.jaltara.snapwhen.stubserver

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UserApi(private val server: StubServer) {
    private val auth get() = server.auth

    fun register() {
        server.route("GET", "/user/profile") { c -> Reply.ok(profile(c.user)) }
        server.route("PUT", "/user/profile") { c ->
            val u = c.user
            c.q("nickname")?.let { u.nickname = it.trim().ifEmpty { fail("昵称不能为空", "NICKNAME_INVALID") } }
            c.q("avatarUrl")?.let { u.avatarUrl = it }
            c.query["email"]?.let { u.email = it }
            c.query["bio"]?.let { u.bio = it }
            Reply.ok(profile(u))
        }
        server.route("PUT", "/user/password") { c ->
            val u = c.user
            if (!auth.verify(u, auth.decrypt(c.need("oldPasswordEnc")))) fail("原密码错误", "PASSWORD_WRONG")
            auth.setPassword(u, auth.decrypt(c.need("newPasswordEnc")))
            auth.revokeAll(u.id)
            Reply.ok()
        }
        server.route("PUT", "/user/phone") { c ->
            val u = c.user
            if (!auth.verify(u, auth.decrypt(c.need("passwordEnc")))) fail("密码错误", "PASSWORD_WRONG")
            val phone = auth.decrypt(c.need("newPhoneEnc"))
            if (auth.byPhone(phone) != null) fail("该手机号已被占用", "PHONE_REGISTERED")
            auth.checkCode(phone, "CHANGE_PHONE", c.need("code"))
            u.phone = phone
            Reply.ok()
        }
        server.route("POST", "/user/deactivate") { c ->
            val u = c.user
            if (c.bool("confirm") != true) fail("请确认注销", "CONFIRM_REQUIRED")
            if (!auth.verify(u, auth.decrypt(c.need("passwordEnc")))) fail("密码错误", "PASSWORD_WRONG")
            auth.delete(u)
            println("[stub-server] account ${u.id} deactivated, reasons=${c.strings("reasons")} remark=${c.str("remark")}")
            Reply.ok()
        }
        server.route("POST", "/user/avatar") { c ->
            val u = c.user
            val part = c.parts["file"] ?: fail("缺少文件", "BAD_REQUEST", 400)
            u.avatarUrl = server.files.store(part, "avatar")
            Reply.ok(profile(u))
        }
    }

    fun profile(u: Account): JsonObject = buildJsonObject {
        put("userId", u.id.toString())
        put("phone", if (u.phone.length == 11) u.phone.take(3) + "****" + u.phone.takeLast(4) else u.phone)
        put("email", u.email)
        put("nickname", u.nickname)
        put("avatarUrl", u.avatarUrl)
        put("role", u.role)
        put("status", 1)
        put("bio", u.bio)
        put("displayId", u.displayId)
        put("createdAt", u.createdAt)
        put("verified", u.role == 2)
        put("achievements", buildJsonArray { })
    }
}
