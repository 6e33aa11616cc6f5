/*
 * Checks how signed-in calls handle tokens, using StubServerRule's auth store. One test makes the
 * access token stale at once and expects a refresh before the call. Another expires tokens on the
 * server and expects the 401 to be refreshed and the call replayed. A third logs out and expects
 * the call to fail and the app to show its login entry. The first two compare refresh tokens
 * before and after the call to prove a refresh took place.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.local.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The token rules every signed-in call rests on (AuthRepository, ApiClient, TokenManager). */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * A getter, so each use reads the current server's auth store.
     */
    private val auth get() = stub.server.auth

    /**
     * Creates the user and password on the server and logs in through AuthRepository, not the UI.
     */
    private fun signIn(phone: String) {
        compose.enterApp()
        auth.setPassword(auth.newUser(phone, "用户"), "Sunset#2024")
        runBlocking { AuthRepository.login(phone, "Sunset#2024") }
    }

    private fun refreshToken() = runBlocking { TokenManager.getRefreshToken() }

    @Test
    fun staleTokenIsRefreshedBeforeTheCall() {
        auth.accessTtlSeconds = 300 // the client takes a token as stale 5 minutes before its end: at once
        signIn("13700000001")
        val before = refreshToken()
        // Confirms the token counts as stale before the call is made.
        assertFalse(TokenManager.isAccessTokenValid())
        // The profile call succeeds and returns the masked phone number.
        assertEquals("137****0001", compose.onMain { UserRepository.getProfile() }.getOrThrow().phone)
        assertNotEquals(before, refreshToken())
        // Restores the 7200-second lifetime for later sign-ins.
        auth.accessTtlSeconds = 7200
    }

    @Test
    fun unauthorizedIsRefreshedOnceAndReplayed() {
        signIn("13700000002")
        val before = refreshToken()
        // Only the server drops the tokens, so the client still sends its token and gets the 401.
        auth.expireAccessTokens()
        assertEquals("137****0002", compose.onMain { UserRepository.getProfile() }.getOrThrow().phone)
        assertNotEquals(before, refreshToken())
    }

    @Test
    fun withoutRefreshTokenTheAppGoesToLogin() {
        compose.enterApp()
        compose.onMain { AuthRepository.logout() }
        // With no refresh token the call fails, and the app goes to the login page.
        assertTrue(compose.onMain { UserRepository.getProfile() }.isFailure)
        compose.awaitText("游客登录")
    }
}
