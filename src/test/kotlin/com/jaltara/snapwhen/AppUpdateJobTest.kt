package com.jaltara.snapwhen

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jaltara.snapwhen.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launch check, the dialog, download with sha256 check, install intent, the 24 h soft prompt. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun launchCheckOffersVerifiesAndInstallsOnce() {
        val server = stub.server
        // a package whose announced digest does not match is refused
        server.update.publish(BuildConfig.VERSION_CODE + 1, "1.1.0", "修复问题", announcedSha256 = "0".repeat(64))
        compose.enterApp()
        compose.awaitText("发现新版本 v1.1.0")
        compose.clickText("立即更新")
        compose.awaitText("安装包校验失败，已删除异常文件")
        compose.clickText("关闭")

        // a newer good package: offered on the next launch, downloaded, checked and installed
        val release = server.update.publish(BuildConfig.VERSION_CODE + 2, "1.2.0", "新增月相科普")
        compose.activityRule.scenario.recreate()
        compose.awaitText("发现新版本 v1.2.0")
        compose.awaitText("新增月相科普")
        compose.clickText("立即更新")
        compose.awaitText("立即安装")
        val app = compose.activity.application
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        compose.clickText("立即安装")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = app.cacheDir.resolve("update/snapwhen-${release.versionCode}.apk")
        assertEquals(release.sha256, com.jaltara.snapwhen.platform.update.AppUpdateManager.sha256Of(apk))

        // the soft prompt is not repeated for the same version
        compose.clickText("以后再说")
        compose.activityRule.scenario.recreate()
        compose.awaitText("我的")
        Thread.sleep(2500)
        compose.waitForIdle()
        assertTrue(compose.hasNoText("发现新版本"))
    }
}
