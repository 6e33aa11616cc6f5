/*
 * Drives the About page end to end under Robolectric against the local stub server. It checks the
 * shown version, checks for updates before and after the server publishes a newer version, and
 * opens each document page and returns. The stub rule has order 0, so the server is running before
 * the compose rule starts MainActivity.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** About (version, check for updates, links) and the Terms and Privacy pages it opens. */
@RunWith(RobolectricTestRunner::class)
class AboutJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * Opens one linked page and waits for its route and, if given, its text. It then presses
     * system back and waits until About is current again, so the next call starts from About.
     */
    private fun openAndReturn(entry: String, route: String, text: String? = null) {
        compose.tapExact(entry)
        compose.awaitCondition { currentRoute() == route }
        if (text != null) compose.awaitText(text)
        // Back is dispatched on the UI thread because the dispatcher must be called there.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.awaitCondition { currentRoute() == "About" }
    }

    @Test
    fun aboutChecksForUpdatesAndOpensTheDocuments() {
        compose.enterApp()
        // feedback is a signed-in user's (a signed-out call is sent to Login)
        stub.server.signIn("13700000035")
        compose.onNodeWithText("我的").performClick()
        compose.tapExact("关于 SnapWhen")
        compose.awaitText("v${BuildConfig.VERSION_NAME}")

        compose.tapExact("检查更新")
        compose.awaitCondition { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
        // A version code one above the build's makes the next check report an update instead of
        // the up-to-date toast.
        stub.server.update.publish(BuildConfig.VERSION_CODE + 1, "1.1.0", "新增常用地点")
        compose.tapExact("检查更新")
        compose.awaitText("发现新版本 v1.1.0")
        compose.tapExact("以后再说")

        openAndReturn("用户协议", "Terms", "账号注册")
        openAndReturn("隐私政策", "Privacy", "生效日期")
        openAndReturn("意见反馈", "FeedbackList")
    }
}
