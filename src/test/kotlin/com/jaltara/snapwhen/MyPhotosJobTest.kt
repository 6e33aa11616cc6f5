package com.jaltara.snapwhen

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.ui.nav.AppNav
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MyPhotos, the three-column grid of the user's photos, load more and delete. */
@RunWith(RobolectricTestRunner::class)
class MyPhotosJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun gridLoadsMoreAndDeletes() {
        compose.enterApp()
        val app = compose.activity.application
        RecordSetup.signIn(stub.server, "13800001901")
        // eleven photos on eleven days (a page holds ten); the newest first
        for (d in 1L..11L) RecordSetup.record(app, "大理洱海", date = RecordSetup.day(d), archive = false, here = true)
        compose.runOnUiThread { AppNav.push("MyPhotos") }
        compose.awaitText("共 11 张照片")
        compose.awaitText(RecordSetup.day(11).toString())

        // the grid's end loads the second page, the oldest photo
        compose.onNode(hasScrollAction()).performScrollToIndex(11)
        compose.awaitText(RecordSetup.day(1).toString())

        // the second newest photo is deleted
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        compose.onAllNodesWithContentDescription("删除照片")[1].performClick()
        compose.clickExact("删除")
        compose.awaitText("共 10 张照片")
        val user = stub.server.auth.byPhone("13800001901")!!
        assertEquals(10, stub.server.records.list(user).count { it.photo != null })
        assertEquals(null, stub.server.records.list(user).single { it.date == RecordSetup.day(10) }.photo)
    }
}
