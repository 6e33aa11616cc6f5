/*
 * Tests register, password reset, password change, phone change and account cancel through the UI
 * against the stub server's auth store. Each test then checks that store directly (byPhone,
 * verify, the account's phone) and TokenManager's signed-in flag. account() creates a user with a
 * fixed password. signedIn() enters the app, creates that user and logs in through AuthRepository
 * as setup, so the UI under test starts signed in. fill() targets text fields by screen order, so
 * its indexes follow each page's field layout. Each test uses its own phone number because the
 * server is shared by every test in the JVM.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.stubserver.Account
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Register, forgot password, change password, change phone, account cancel. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * A getter, so it always reads the auth store of the shared server.
     */
    private val auth get() = stub.server.auth

    private fun account(phone: String) = auth.newUser(phone, "用户").also { auth.setPassword(it, "Sunset#2024") }

    /** Setup, not the job under test: an account signed in through AuthRepository. */
    private fun signedIn(phone: String): Account {
        compose.enterApp()
        return account(phone).also { runBlocking { AuthRepository.login(phone, "Sunset#2024") } }
    }

    /** The screen showing [gone] has given way to the one showing [shown]. */
    private fun awaitSwitch(gone: String, shown: String) =
        compose.awaitCondition { compose.hasNoText(gone) && !compose.hasNoText(shown) }

    /**
     * Reads the stored token state, not what the screen shows.
     */
    private fun loggedIn() = runBlocking { TokenManager.isLoggedIn() }

    @Test
    fun registerWithSmsCodeNicknameEmailAndTerms() {
        val phone = "13900000004"
        compose.enterApp()
        compose.open("Login")
        compose.tap(hasText("立即注册"))
        // A number that is already registered must first give the sign-in link message instead of
        // sending a code.
        compose.fill(0, account("13900000014").phone)
        compose.tap(hasText("获取验证码"))
        compose.awaitText("该手机号已注册，点击此处直接登录")
        compose.fill(0, phone)
        compose.tap(hasText("获取验证码"))
        // Waits until the server has issued a REGISTER code for this phone, so the code read next
        // is not null.
        compose.awaitCondition { auth.lastCode(phone, "REGISTER") != null }
        compose.fill(1, auth.lastCode(phone, "REGISTER")!!)
        compose.fill(2, "追光者")
        // A password without symbols must rate medium and the same one with a symbol must rate
        // strong; each fill replaces the field's text.
        compose.fill(3, "sunset2024")
        compose.awaitText("密码强度：中")
        compose.fill(3, "Sunset#2024")
        compose.awaitText("密码强度：强")
        compose.fill(4, "me@example.com")
        compose.tap(hasText("注册"))
        // tap waits for idle, so the toast for the unchecked terms can be read right away.
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        // The only toggleable node is the terms checkbox. Registering goes through only after it
        // is ticked.
        compose.tap(isToggleable())
        compose.tap(hasText("注册"))
        awaitSwitch("开启你的追光之旅", "我的")
        val account = auth.byPhone(phone)!!
        assertEquals("追光者", account.nickname)
        assertEquals("me@example.com", account.email)
        assertTrue(auth.verify(account, "Sunset#2024"))
    }

    @Test
    fun forgotPasswordResetsThenLoginWithTheNewOne() {
        val phone = "13900000005"
        account(phone)
        compose.enterApp()
        compose.open("Login")
        compose.tap(hasText("忘记密码？"))
        compose.fill(0, phone)
        compose.tap(hasText("获取验证码"))
        compose.awaitCondition { auth.lastCode(phone) != null }
        // The first submit is expected to fail with the code-error message. Only then is the
        // issued code filled in.
        compose.fill(1, "000000")
        compose.fill(2, "Sunrise#2025")
        compose.fill(3, "Sunrise#2025")
        compose.tap(hasText("确认重置"))
        compose.awaitText("验证码错误或已过期")
        compose.fill(1, auth.lastCode(phone)!!)
        compose.tap(hasText("确认重置"))
        // A successful reset lands on the login screen, where phone and new password are field 0
        // and field 1.
        awaitSwitch("确认重置", "游客登录")
        compose.fill(0, phone)
        compose.fill(1, "Sunrise#2025")
        compose.tap(hasText("登录"))
        awaitSwitch("游客登录", "我的")
        assertTrue(loggedIn())
    }

    @Test
    fun changePasswordThenSignedOut() {
        val account = signedIn("13900000006")
        compose.open("ChangePassword")
        compose.fill(0, "Sunset#2024")
        compose.fill(1, "Sunrise#2025")
        compose.fill(2, "Sunrise#2025")
        compose.tap(hasText("确认修改"))
        // After a password change the app signs the user out and shows login. The server must
        // accept the new password.
        awaitSwitch("确认修改", "游客登录")
        assertFalse(loggedIn())
        assertTrue(auth.verify(account, "Sunrise#2025"))
    }

    @Test
    fun changePhoneWithCodeForTheNewPhone() {
        val account = signedIn("13900000007")
        val newPhone = "13900000017"
        compose.open("ChangePhone")
        compose.fill(0, "Sunset#2024")
        compose.fill(1, newPhone)
        compose.tap(hasText("获取验证码"))
        compose.awaitCondition { auth.lastCode(newPhone, "CHANGE_PHONE") != null }
        compose.fill(2, auth.lastCode(newPhone, "CHANGE_PHONE")!!)
        compose.tap(hasText("确认更换"))
        awaitSwitch("确认更换", "游客登录")
        // The Account object read before the change now reports the new phone, so the server
        // updated that same record.
        assertEquals(newPhone, account.phone)
        assertFalse(loggedIn())
    }

    @Test
    fun accountCancelDeletesTheAccount() {
        val phone = "13900000008"
        signedIn(phone)
        compose.open("AccountCancel")
        compose.fill(0, "Sunset#2024")
        compose.tap(hasText("使用频率低"))
        compose.tap(hasText("我已阅读并知晓", substring = true))
        // The page button opens a confirm dialog that has a button with the same text.
        compose.onNodeWithText("确认注销").performClick()
        compose.awaitText("注销后不可恢复，是否继续？")
        // The dialog's button is told apart from the page's one by its dialog ancestor.
        compose.onNode(hasText("确认注销") and hasAnyAncestor(isDialog())).performClick()
        awaitSwitch("注销后将无法恢复", "游客登录")
        // The account must be gone from the server and the local session ended.
        assertNull(auth.byPhone(phone))
        assertFalse(loggedIn())
    }
}
