package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToIndex
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ShotLocations, the paged list of the places the user shot, and the full-address dialog. */
@RunWith(RobolectricTestRunner::class)
class ShotLocationsJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun pagedLocationsAndFullAddress() {
        compose.enterApp()
        val app = compose.activity.application
        RecordSetup.signIn(stub.server, "13800001801")
        // 21 places with a photo (one page holds 20), twice at the first; one place without a photo
        val long = "云南省大理白族自治州大理市双廊镇玉几岛观景台东侧湖边栈道"
        RecordSetup.record(app, long, archive = false, here = true)
        RecordSetup.record(app, long, archive = false, here = true)
        for (i in 2..21) RecordSetup.record(app, "机位%02d".format(i), archive = i % 2 == 0, here = true)
        runBlocking { SunsetRepository.evaluate("洱海", RecordSetup.day(1).toString()) }
        compose.runOnUiThread { AppNav.push("ShotLocations") }
        compose.awaitText("共 21 个常拍机位")
        compose.awaitText("2 次拍摄 · 2 次预测")

        // scrolling to the end loads the second page: the oldest single-shot place
        compose.onNode(hasScrollAction()).performScrollToIndex(21)
        compose.awaitText("机位02")
        compose.onNode(hasScrollAction()).performScrollToIndex(22)
        compose.awaitText("— 已经到底了 —")

        // the address opens in full
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        compose.clickText(long)
        compose.awaitText("完整地址")
        compose.clickText("知道了")
    }
}
