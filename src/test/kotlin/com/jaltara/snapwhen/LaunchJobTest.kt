package com.jaltara.snapwhen

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.WindowCompat
import com.jaltara.snapwhen.app.AppBootstrap
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.local.PrivacyConsentStore
import com.jaltara.snapwhen.data.local.SettingsStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Splash, privacy consent, the main shell and its tabs, dark mode. */
@RunWith(RobolectricTestRunner::class)
class LaunchJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun consentFlowLeadsToShellAndDarkModeApplies() {
        // the splash holds until bootstrap is ready; then the consent dialog shows (first launch)
        compose.waitUntil(10_000) { AppBootstrap.isReady() }
        compose.awaitText("隐私政策与用户协议")

        // the dialog's links open the documents; back returns to the dialog
        compose.clickText("查看《隐私政策》")
        compose.awaitText("生效日期")
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.clickText("查看《用户协议》")
        compose.awaitText("账号注册")
        compose.activity.onBackPressedDispatcher.onBackPressed()

        // disagree shows the rejected screen; its button returns to the dialog
        compose.clickText("不同意")
        compose.awaitText("需要同意《隐私政策》与《用户协议》后才能使用本应用")
        compose.clickText("不同意")
        compose.clickText("同意并继续")

        // the main shell with three tabs; consent is stored for the next launch
        compose.awaitText("预测")
        compose.awaitText("我的")
        compose.clickText("发现")
        compose.waitUntil { SnapwhenAppState.currentTab == 1 }
        compose.awaitCondition { runBlocking { PrivacyConsentStore.isAgreed() } }
        assertTrue(AppBootstrap.consentedAtBoot)

        // dark mode from settings reaches SnapwhenTheme (the status bar switches to light icons)
        val insets = { WindowCompat.getInsetsController(compose.activity.window, compose.activity.window.decorView) }
        assertTrue(insets().isAppearanceLightStatusBars)
        compose.onMain { SettingsStore.setDarkModeEnabled(true) }
        compose.awaitCondition { SnapwhenAppState.darkModeEnabled }
        compose.waitForIdle()
        assertFalse(insets().isAppearanceLightStatusBars)
    }
}
