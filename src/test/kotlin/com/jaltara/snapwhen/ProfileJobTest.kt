/*
 * Walks the profile tab from guest to signed-in user and back. It signs in, creates three sunset
 * evaluations outside the UI and forces a home refresh, then checks the name, unread notice,
 * prediction count and recent records. It opens every menu entry, checks its route and returns
 * with system back each time. It ends by logging out and continuing as a guest. Routes are read
 * through currentRoute, so every navigation step is confirmed on the NavController rather than by
 * screen text alone.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.local.TokenManager
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile tab for a guest and a signed-in user: profile, stats, recent predictions, unread count, the menu, log out. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun profileTabShowsTheUserAndOpensEveryEntry() {
        compose.enterApp()
        compose.onNodeWithText("我的").performClick()
        // A guest sees the sign-in entry instead of a profile.
        compose.awaitText("登录 / 注册")

        compose.signIn(stub.server, "13800000011", "阿光")
        runBlocking {
            // Three evaluations in all: the count of 3 awaited below comes from these.
            repeat(2) { SunsetRepository.evaluate("西湖断桥", LocalDate.now().plusDays(1).toString()) }
            SunsetRepository.evaluate("四川省成都市青羊区天府广场", LocalDate.now().plusDays(1).toString(), longitude = 104.0659, latitude = 30.6574)
        }
        // The records were made through repositories, not the UI, so the profile only shows them
        // after this refresh.
        compose.runOnUiThread { SnapwhenAppState.triggerHomeRefresh() }
        compose.awaitText("阿光")
        compose.awaitText("1 条未读") // the welcome notice
        // The label and the count must sit on one merged node, so an unrelated "3" elsewhere does
        // not satisfy the condition.
        compose.awaitCondition { compose.onAllNodes(hasText("预测次数") and hasText("3")).fetchSemanticsNodes().isNotEmpty() }
        compose.awaitText("西湖断桥")
        // a low-score sunset record opens its low-score page, as the prediction list does
        compose.tapExact("天府广场")
        compose.awaitCondition { currentRoute() == "LowScoreDetail" }
        // Back goes through the activity's dispatcher on the UI thread, as a system back press
        // would.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.awaitCondition { currentRoute() == "Main" }

        // Pairs each menu title with the route it must open; the loop returns to Main after each
        // one, so every entry is tapped from the same screen.
        val entries = listOf(
            "预测记录" to "PredictionList", "追光档案" to "LightArchive", "光影统计" to "ShootingStats",
            "常拍机位" to "ShotLocations", "我的照片" to "MyPhotos", "我的机位" to "MySpotList",
            "常用地点" to "FavoriteLocation", "摄影课堂" to "AcademyCategory", "AI 助手" to "AiGuide",
            "消息中心" to "MessageCenter", "我的举报" to "MyComplaintList", "我的申诉" to "MyAppealList",
            "意见反馈" to "FeedbackList", "设置" to "Settings", "关于 SnapWhen" to "About",
        )
        for ((title, route) in entries) {
            compose.tapExact(title)
            compose.awaitCondition { currentRoute() == route }
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            compose.awaitCondition { currentRoute() == "Main" }
        }

        compose.tapExact("退出登录")
        compose.tapExact("退出")
        // Confirming the logout must land on the Login route.
        compose.awaitCondition { currentRoute() == "Login" }
        compose.tapExact("游客登录")
        compose.awaitCondition { currentRoute() == "Main" }
        compose.onNodeWithText("我的").performClick()
        compose.awaitText("登录 / 注册")
        // After continuing as a guest, the token store reports guest mode, matching the sign-in
        // entry shown again.
        assertTrue(TokenManager.isGuestMode())
    }
}
