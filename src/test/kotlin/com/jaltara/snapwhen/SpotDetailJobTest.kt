/*
 * Runs the spot detail page as two users against StubServerRule's spot store. One user records and
 * shares two spots with the same uploaded photo, and both are approved on the server. A second
 * user is then signed in and likes the other spot, checks the navigation intent and opens the
 * report page. That viewer also blocks the spot, which only adds it to SnapwhenAppState's local
 * list. Signed in again as the owner, the test deletes its own spot, and dumpOnFail prints the
 * semantics trees if any step fails.
 */
package com.jaltara.snapwhen

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** SpotDetail: like, navigate, report (opens SpotComplaint), block another's spot locally, delete one's own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class SpotDetailJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * Opens the overflow menu and taps the item; waitForIdle lets the menu close and the next
     * dialog settle before the caller looks up its button.
     */
    private fun menu(item: String) {
        compose.clickText("⋯")
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
    }

    @Test
    fun likeNavigateReportBlockAndDeleteOwn() = compose.dumpOnFail {
        // The server's spot store; likes and deletion are checked here, not only on screen.
        val spots = stub.server.spots
        compose.enterApp()
        stub.server.signIn("13900000022", "洱海边")
        val photo = SpotSetup.photo(compose.activity)
        val mine = SpotSetup.share(SpotSetup.record("大理洱海"), "洱海西岸", photo)
        val other = SpotSetup.share(SpotSetup.record("大理双廊", sunrise = true), "双廊日出", photo)
        // Both spots are approved so the viewer can open them.
        listOf(mine, other).forEach { spots.review(it, approve = true) }
        // The last sign-in is the session the app uses, so the calls below go out as the viewer.
        val viewer = stub.server.signIn("13900000023", "路人")

        compose.openRoute("SpotDetail", mapOf("spotId" to other.toString()))
        compose.clickText("赞 0")
        // The like must reach the server's likes set before the label is checked.
        compose.awaitCondition { viewer.id in spots.spots.getValue(other).likes }
        compose.awaitText("赞 1")

        compose.clickText("导航前往")
        compose.onNodeWithContentDescription("高德地图").performClick()
        var started: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in started the first time it
        // appears.
        compose.awaitCondition { shadowOf(compose.activity.application).nextStartedActivity?.also { started = it } != null }
        // The navigation URI must end with the encoded spot title as destination name, followed by
        // dev=0&t=0.
        assertTrue(started!!.dataString!!.endsWith("dname=" + Uri.encode("双廊日出") + "&dev=0&t=0"))

        menu("举报")
        compose.onNodeWithText("去举报").performClick()
        // The report page counts as open once the detail's navigation button is gone and the
        // report heading shows.
        compose.awaitCondition { compose.hasNoText("导航前往") && !compose.hasNoText("举报该内容") }
        compose.activity.onBackPressedDispatcher.onBackPressed()

        menu("屏蔽")
        compose.onNodeWithText("屏蔽").performClick()
        compose.awaitText("我的")
        // Blocking is checked only in local state.
        assertTrue(other in SnapwhenAppState.getLocalBlockedSpotIds())

        // Switches the session back to the owner of mine.
        stub.server.signIn("13900000022")
        compose.openRoute("SpotDetail", mapOf("spotId" to mine.toString()))
        compose.awaitText("洱海西岸")
        menu("删除")
        compose.onNodeWithText("删除").performClick()
        // Done only when the server no longer holds the spot.
        compose.awaitCondition { !spots.spots.containsKey(mine) }
    }
}
