/*
 * Seeds four spot shares through SpotSetup and approves three of them. The Discover tab must show
 * only the approved spots of the chosen city. The test then checks newest-first order, the sunrise
 * type filter, a like that reaches the stub's store, and the spot's detail page.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Discover tab lists a city's approved spots by type and sort; choose a city, like a spot, open its detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class DiscoverJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun citySpotsByTypeAndSortLikeAndDetail() = compose.dumpOnFail {
        val spots = stub.server.spots
        compose.enterApp()
        val user = stub.server.signIn("13900000010", "阿洱")
        val photo = SpotSetup.photo(compose.activity)
        val sunset = SpotSetup.share(SpotSetup.record("大理洱海"), "洱海日落", photo)
        val sunrise = SpotSetup.share(SpotSetup.record("大理双廊", sunrise = true), "双廊日出", photo)
        val sanya = SpotSetup.share(SpotSetup.record("三亚湾"), "三亚湾落日", photo)
        // This fourth share is never reviewed, so it must not be listed or counted.
        SpotSetup.share(SpotSetup.record("大理洱海"), "待审核机位", photo)
        listOf(sunset, sunrise, sanya).forEach { spots.review(it, approve = true) }

        compose.clickText("发现")
        compose.clickText("▾")
        // The city's count of 2 covers the two approved spots there; the pending share and the
        // spot in the other city are not included.
        compose.clickText("大理白族自治州 2")
        compose.awaitText("洱海日落")
        compose.awaitText("双廊日出")
        assertTrue(compose.hasNoText("三亚湾落日") && compose.hasNoText("待审核机位"))

        // latest first: the sunrise spot was shared after the sunset one
        compose.onNodeWithText("最新").performClick()
        // Order is judged by the cards' left edges, so the newer sunrise spot must sit to the left
        // of the sunset spot.
        compose.awaitCondition {
            compose.onNodeWithText("双廊日出").fetchSemanticsNode().boundsInRoot.left <
                compose.onNodeWithText("洱海日落").fetchSemanticsNode().boundsInRoot.left
        }
        // exact = true matches only the filter labelled 日出, not the spot title 双廊日出 that contains
        // it.
        compose.awaitText("日出", exact = true).performClick()
        compose.awaitCondition { compose.hasNoText("洱海日落") }

        // After the sunrise filter only one card is left, so this is its like button; the server's
        // like set must gain the user's id, and the label must change to ❤️ 1.
        compose.clickText("🤍 0")
        compose.awaitCondition { user.id in spots.spots.getValue(sunrise).likes }
        compose.awaitText("❤️ 1")

        compose.clickText("双廊日出")
        compose.awaitText("机位详情")
        compose.awaitText("来源评分记录")
    }
}
