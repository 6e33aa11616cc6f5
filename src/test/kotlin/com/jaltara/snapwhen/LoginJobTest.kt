package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.local.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Password login (a wrong password shows the server's error), remembered phone, SMS-code login, guest login. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    private fun awaitShell() = compose.awaitCondition { compose.hasNoText("游客登录") && !compose.hasNoText("我的") }

    @Test
    fun passwordSmsAndGuestLogin() {
        val auth = stub.server.auth
        val phone = "13800000001"
        auth.setPassword(auth.newUser(phone, "小林"), "Sunset#2024")
        compose.enterApp()
        compose.open("Login")

        compose.fill(0, phone)
        compose.fill(1, "Sunset#2023")
        compose.tap(isToggleable()) // 记住手机号
        compose.tap(hasText("登录"))
        compose.awaitText("手机号或密码错误")
        compose.fill(1, "Sunset#2024")
        compose.tap(hasText("登录"))
        awaitShell()
        assertEquals(2, TokenManager.userRole)

        // the phone was remembered; the code tab signs in with the code the server sent
        compose.open("Login")
        compose.awaitText(phone)
        compose.clickText("验证码登录")
        compose.clickText("获取验证码")
        compose.awaitCondition { auth.lastCode(phone) != null }
        compose.fill(1, auth.lastCode(phone)!!)
        compose.tap(hasText("登录"))
        awaitShell()

        // a second code within the minute is refused; the button stays locked for the seconds named
        compose.open("Login")
        compose.clickText("验证码登录")
        compose.mainClock.autoAdvance = false
        compose.clickText("获取验证码")
        compose.awaitCondition { compose.mainClock.advanceTimeByFrame(); !compose.hasNoText("发送过于频繁") }
        assertTrue(compose.hasNoText("获取验证码"))
        compose.mainClock.autoAdvance = true
        compose.tap(hasText("游客登录"))
        awaitShell()
        assertTrue(TokenManager.isGuestMode())
    }
}
