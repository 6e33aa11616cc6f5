/*
 * Drives the settings page end to end under Robolectric. It first seeds a 2048-byte file in the
 * share cache and installs a package so a navigation app can be offered. It then turns off the
 * share QR, turns on message notifications, and turns on the high-score sunset reminder at 80
 * points, checking each through SnapwhenAppState or SettingsStore. Next it picks a default
 * navigation app and turns on dark mode, judged by the status-bar appearance. It recreates the
 * activity to see that every choice survives, then clears the cache.
 */
package com.jaltara.snapwhen

import android.content.pm.PackageInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.local.CacheManager
import com.jaltara.snapwhen.data.local.SettingsStore
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings: dark mode (at once and after a relaunch), share QR, notifications and threshold, default navigation app, clear cache. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    /**
     * Order 0 makes this the outer rule, so the server is up before MainActivity launches and
     * outlives it.
     */
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * True while the status bar uses the light appearance; dark mode must turn it false.
     */
    private fun lightStatusBar() = compose.activity.window.let { WindowCompat.getInsetsController(it, it.decorView).isAppearanceLightStatusBars }

    @Test
    fun settingsApplyAndStay() {
        compose.enterApp()
        val app = compose.activity.application
        val poster = File(CacheManager.shareDir(app), "poster.png").apply { writeBytes(ByteArray(2048)) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        compose.onNodeWithText("我的").performClick()
        compose.tapExact("设置")
        compose.awaitText("2.0 KB")

        compose.tapExact("分享图展示下载二维码")
        compose.awaitCondition { !SnapwhenAppState.shareQrEnabled }
        compose.tapExact("消息通知") // saved, with a prompt for the missing permission
        // Reads the persisted flow, so the switch counts as saved even though the permission is
        // still missing.
        compose.awaitCondition { runBlocking { SettingsStore.messageNotifyEnabled.first() } }
        assertEquals("请在系统设置中允许 SnapWhen 发送通知", ShadowToast.getTextOfLatestToast())
        compose.tapExact("高评分日落提醒")
        compose.tapExact("80 分")
        compose.awaitCondition { SnapwhenAppState.sunsetNotifyEnabled && SnapwhenAppState.sunsetNotifyThreshold == 80 }

        // Before a pick, the default-navigation row reads "未设置".
        compose.awaitText("未设置")
        compose.tapExact("默认导航应用")
        compose.awaitText("选择导航应用")
        compose.onNodeWithContentDescription("高德地图").performClick()
        compose.awaitCondition { SnapwhenAppState.defaultNavAppId == "amap" && compose.hasNoText("未设置") }

        compose.tapExact("深色模式")
        // Polled, since the new theme reaches the window only after recomposition.
        compose.awaitCondition { !lightStatusBar() }

        // a relaunch keeps them
        compose.activityRule.scenario.recreate()
        compose.awaitText("高德地图")
        assertFalse(lightStatusBar())
        // runCatching turns assertIsOn's throw into false, so awaitCondition keeps polling until
        // the first toggle on the recreated page is on.
        compose.awaitCondition { runCatching { compose.onAllNodes(isToggleable())[0].assertIsOn() }.isSuccess }
        compose.awaitText("80 分")

        compose.tapExact("清除缓存")
        compose.awaitText("0 B")
        // The toast reports the 2048 bytes freed, and the poster file must be gone.
        assertEquals("已清除 2.0 KB 缓存", ShadowToast.getTextOfLatestToast())
        assertFalse(poster.exists())
    }
}
