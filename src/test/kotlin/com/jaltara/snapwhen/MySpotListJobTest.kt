/*
 * Seeds twelve shared spots for one signed-in user on the stub server, then drives the MySpotList
 * page through paging, liking, deleting and a status filter. Every review except the first's is
 * decided before the page opens, and the spot for ids[4] is the only one rejected. Each UI step is
 * confirmed against the server's spot store, which the test reads directly.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.jaltara.snapwhen.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** My spots: paging, like, delete, status filter. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MySpotListJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun pagesLikesDeletesAndFilters() = compose.dumpOnFail {
        val spots = stub.server.spots
        compose.enterApp()
        val user = stub.server.signIn("13900000025", "多多")
        val photo = SpotSetup.photo(compose.activity)
        // The "%02d" format names the spots 机位01 to 机位12, so ids[11] is 机位12, the one the page
        // lists first.
        val ids = (1..12).map { SpotSetup.share(SpotSetup.record("三亚湾"), "机位%02d".format(it), photo) }
        // ids[0] stays unreviewed, and ids[4] (机位05) is the one rejected. That is why the 未通过
        // filter later keeps 机位05 and drops 机位11.
        ids.drop(1).forEach { spots.review(it, approve = it != ids[4]) }

        compose.openRoute("MySpotList")
        compose.awaitText("机位12")
        val list = compose.onNode(hasScrollToIndexAction())
        // the end of the first page loads the second
        list.performScrollToIndex(9)
        // performScrollToNode throws while 机位01 is absent, and runCatching turns that into false,
        // so this retries until the second page has arrived.
        compose.awaitCondition { runCatching { list.performScrollToNode(hasText("机位01")) }.isSuccess }
        compose.awaitText("机位02")
        list.performScrollToIndex(0)

        // The first unliked heart belongs to the top row, 机位12. The condition then waits until the
        // server records this user's like on ids[11].
        compose.clickText("🤍 0")
        compose.awaitCondition { user.id in spots.spots.getValue(ids[11]).likes }
        compose.clickText("删除")
        // Matching inside a dialog tells the confirm button apart from the row's own 删除.
        compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        compose.awaitCondition { !spots.spots.containsKey(ids[11]) && compose.hasNoText("机位12") }

        compose.clickText("未通过")
        compose.awaitCondition { compose.hasNoText("机位11") }
        compose.awaitText("机位05")
    }
}
