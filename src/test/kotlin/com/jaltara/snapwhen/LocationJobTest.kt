/*
 * Exercises the map of recommended spots and the location picker against the in-process stub
 * server. The map test creates real prediction records through the app's own repositories and
 * opens LocationMap with each record's coordinates and id. It then drives navigation twice: with
 * Robolectric's activity checks on, so starting a map app fails, and then off, so the start is
 * recorded. The picker test searches, picks a hit and reads the result back from SnapwhenAppState.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.platform.location.PickedLocation
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** LocationMap (recommended spots, navigate in an outside map app) and LocationPicker (search, pick, confirm). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class LocationJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    /**
     * Order 1 nests this rule inside the stub rule, so the server is up before MainActivity
     * launches and outlives it.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun locationMapRecommendsAndNavigates() = compose.dumpOnFail {
        compose.enterApp()
        stub.server.signIn("13900000020", "小图")
        // Tomorrow at the fixed UTC+8 offset rather than the JVM's zone, so the date is the same
        // on any host.
        val date = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(1).toString()
        // Evaluating through the repository makes the server store a record; its recordId and
        // coordinates are what the map route needs.
        val r = runBlocking { SunsetRepository.evaluate("杭州西湖断桥", date) }
        compose.openRoute("LocationMap", mapOf(
            "lat" to r.latitude.toString(), "lon" to r.longitude.toString(), "predictMode" to "sunset",
            "address" to "杭州西湖断桥", "selectedDate" to date, "recordId" to r.recordId!!,
        ))
        compose.awaitText("共 3 个推荐拍摄地")
        compose.awaitText("地图暂不可用")

        // no map app installed: the start fails and the code's message shows
        val app = shadowOf(compose.activity.application)
        // With activity checks on, starting an intent that no installed activity resolves throws,
        // which is the failure the toast reports.
        app.checkActivities(true)
        // the list is ordered by the day's score, so 雷峰塔 may lie below the fold
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("雷峰塔"))
        compose.clickText("雷峰塔")
        compose.awaitText("选择导航应用")
        compose.onNodeWithContentDescription("高德地图").performClick()
        compose.awaitCondition { ShadowToast.getTextOfLatestToast() == "拉起导航应用失败，请稍后重试" }

        // the pick was kept as the default app: the next tap starts it directly
        compose.awaitCondition { SnapwhenAppState.defaultNavAppId == "amap" }
        // With checks off again, the direct start is recorded by the shadow application instead of
        // failing.
        app.checkActivities(false)
        compose.clickText("雷峰塔")
        compose.awaitCondition { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        // Only the prefix is compared, up to the destination name parameter; the destination
        // coordinates must be 雷峰塔's exactly.
        assertTrue(intent.dataString!!.startsWith("androidamap://route/plan/?sourceApplication=snapwhen&dlat=30.2312&dlon=120.1487&dname="))

        // at sunrise the tag is the east side's: 深圳湾公园 looks west over the bay
        val sunrise = runBlocking { SunriseRepository.evaluate("深圳湾公园", date) }
        compose.openRoute("LocationMap", mapOf(
            "lat" to sunrise.latitude.toString(), "lon" to sunrise.longitude.toString(), "predictMode" to "sunrise",
            "address" to "深圳湾公园", "selectedDate" to date, "recordId" to sunrise.recordId!!,
        ))
        compose.awaitText("· 东向遮挡")
    }

    @Test
    fun pickerSearchPickConfirm() = compose.dumpOnFail {
        compose.enterApp()
        compose.openRoute("LocationPicker", mapOf("lat" to "30.27", "lng" to "120.15"))
        // Replacement clears whatever the search field already holds before typing.
        compose.onNode(hasSetTextAction()).performTextReplacement("中山公园")
        compose.onNodeWithText("搜索").performClick()
        compose.awaitText("共 4 个地点")
        compose.clickText("山东省青岛市市南区中山公园")
        compose.clickText("确定")
        // Confirming hands the pick back through shared app state, not a return value, so the test
        // waits until it is set.
        compose.awaitCondition { SnapwhenAppState.pickedLocation != null }
        assertEquals(PickedLocation(36.062, 120.353, "山东省青岛市市南区中山公园", "中山公园", "青岛市", "市南区"), SnapwhenAppState.pickedLocation)
    }
}
