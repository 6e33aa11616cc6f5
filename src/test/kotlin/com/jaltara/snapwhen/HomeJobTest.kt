package com.jaltara.snapwhen

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.SaveFavoriteLocationRequest
import com.jaltara.snapwhen.domain.util.formatHomeDateDisplay
import com.jaltara.snapwhen.stubserver.MoonCalc
import java.time.LocalDate
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * The Home tab against the replacement server. Native graphics and a phone-sized window, so the
 * share poster can be drawn and captured.
 */
@RunWith(RobolectricTestRunner::class)
// in name order: the stored recent prediction outlives a test within this JVM, and a sunrise low
// score left by the locating test keeps the favourite test's Home from coming to rest
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class HomeJobTest {
    /** Each test starts with a fresh Home, as a new process has it. */
    @get:Rule(order = -1)
    val host = object : TestWatcher() {
        override fun starting(description: Description) {
            ReflectionHelpers.setStaticField(Class.forName("com.jaltara.snapwhen.ui.page.home.HomeStateKt"), "homeStateSingleton", null)
        }
    }

    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun typedAddressGivesHighSunsetWithAdviceTipsShareAndNavigation() {
        // the mid-autumn entry shows in the festival's week: the server's clock is there while Home loads
        val clock = stub.server.sun.clock
        stub.server.sun.clock = { MoonCalc.midAutumn(LocalDate.now().year).atTime(10, 0) }
        signIn("日落")
        compose.awaitText("月满人团圆")
        stub.server.sun.clock = clock

        // an empty address gets the sheet's own message; a name with several places offers them
        pickDate()
        tap("选择预测地点")
        tap("手动输入地址")
        tap("确认")
        compose.awaitText("请输入地址后再确认")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("中山公园")
        tap("确认", exact = true)
        compose.awaitText("请选择具体地点")
        tap("青岛市市南区中山公园")
        compose.awaitText("行动时间轴", 20_000)
        compose.awaitCondition { stub.server.track.events.any { it.featureCode == "SUNSET_PREDICTION" && it.userId != null } }
        // the risk fold's confidence and risk come as the codes the page maps
        tap("拍摄前提与风险")
        compose.awaitText("预测可信度「")
        assertTrue(compose.hasNoText("数据不足") && compose.hasNoText("风险未知"))
        tap("月满人团圆")
        compose.awaitCondition { currentRoute() == "MoonScience" }
        compose.activity.onBackPressedDispatcher.onBackPressed()

        // the AI advice sheet fills with the streamed sections, built from the record's numbers
        tap("AI 建议")
        compose.awaitText("整体判断")
        compose.awaitText("面向西方")
        closeSheet()
        tap("拍照技巧")
        compose.awaitText("晚霞技巧复习")
        closeSheet()

        // the poster goes out through ShareExport to the system share sheet
        compose.onAllNodesWithContentDescription("分享")[0].performScrollTo().performClick()
        val app = shadowOf(compose.activity.application)
        compose.awaitText("分享图片")
        compose.captureFrames({ compose.clickText("分享图片") }) { app.peekNextStartedActivity() != null }
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/png", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)

        // on to the metrics page and the recommended spots' map
        tap("气象详情")
        compose.awaitCondition { currentRoute() == "DetailMetrics" }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        tap("推荐机位")
        compose.awaitCondition { currentRoute() == "LocationMap" }

        // back on Home, the chosen date and its result stay
        compose.activity.onBackPressedDispatcher.onBackPressed()
        tap("气象详情")
        val picked = LocalDate.now().plusDays(2)
        compose.awaitText("日落模式 · %02d/%02d".format(picked.monthValue, picked.dayOfMonth))
    }

    @Test
    fun locatingInChengduGivesLowScoreThenSunrise() {
        signIn("日落")
        pickDate()
        val app = compose.activity.application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        tap("选择预测地点")
        tap("自动定位")
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.6574; longitude = 104.0659; accuracy = 10f; time = System.currentTimeMillis()
        }
        // the fix arrives once the app listens; the address comes back from the server's reverse geocoding
        compose.awaitCondition { shadowOf(lm).simulateLocation(fix); !compose.hasNoText("天府广场") }
        compose.awaitText("今天别白跑一趟", 20_000)

        // the mode switch clears the result; a new date runs the sunrise prediction for the same place
        tap("日出", exact = true)
        pickDate()
        compose.awaitText("换个日子，朝霞或许有惊喜", 20_000)
    }

    @Test
    fun favouriteGivesSunriseAndFavouritesOpen() {
        signIn("日出")
        runBlocking {
            UserRepository.createFavoriteLocation(
                SaveFavoriteLocationRequest("洱海边", "云南省大理白族自治州大理市洱海", 100.2, 25.695, false)
            )
        }
        compose.activityRule.scenario.recreate()
        pickDate()
        tap("选择预测地点")
        tap("洱海边")
        compose.awaitText("朝霞概率", 20_000)
        compose.awaitText("⏰ 出发")

        tap("↺")
        tap("选择预测地点")
        tap("管理常用地点")
        compose.awaitCondition { currentRoute() == "FavoriteLocation" }
    }

    /**
     * Signs a guest in through the app's own repository and relaunches, so Home loads as that user.
     * Home's state lives as long as the process (this JVM): a result left by an earlier test is reset
     * with its own button, and the mode is chosen.
     */
    private fun signIn(mode: String) {
        compose.enterApp()
        runBlocking { AuthRepository.guestLogin() }
        compose.activityRule.scenario.recreate()
        compose.awaitText("我的")
        if (!compose.hasNoText("↺")) tap("↺")
        tap(mode, exact = true)
    }

    /** Picks the day after tomorrow on the entry's date wheel (its confirm evaluates only once a place is set). */
    private fun pickDate() {
        tap("📅")
        tap(formatHomeDateDisplay(Calendar.getInstance().apply { add(Calendar.DATE, 2) }.time))
        tap("确定")
    }

    /** Clicks a text, scrolling it into view first where it sits in a scrolling page. */
    private fun tap(text: String, exact: Boolean = false) {
        val node = compose.awaitText(text, exact = exact)
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    private fun closeSheet() {
        compose.onAllNodesWithContentDescription("关闭")[0].performClick()
        compose.waitForIdle()
    }
}
