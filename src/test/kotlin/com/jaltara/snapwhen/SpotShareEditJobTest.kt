/*
 * Shares a spot from a high-score record and resubmits it after a rejection. After sign-in it
 * opens the share form from MySpotList and picks the record, then checks that an empty title is
 * refused with a toast. It picks a place through LocationPicker search and fills the title and
 * remark. A photo comes back as a faked activity result, and the spot stored on the server is
 * checked after submit. The server then rejects it with a reason, and the test edits the remark
 * from the rejected tab and resubmits.
 */
package com.jaltara.snapwhen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.jaltara.snapwhen.app.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** SpotShareEdit: share from a high-score record (title, remark, photo, picked place); resubmit a rejected one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class SpotShareEditJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * Text fields in composition order; the form uses 0 for the title and 1 for the remark.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    @Test
    fun shareFromRecordThenResubmitRejected() = compose.dumpOnFail {
        compose.enterApp()
        val user = stub.server.signIn("13900000024", "阿海")
        SpotSetup.record("大理洱海")
        compose.openRoute("MySpotList")
        compose.clickText("分享机位")
        compose.clickText("选择一条高分记录")
        compose.clickText("大理洱海")

        // an empty title is refused with the page's hint
        field(0).performTextReplacement("")
        compose.clickText("提交分享")
        compose.awaitCondition { ShadowToast.getTextOfLatestToast() == "请填写机位名称" }

        // the place is picked on LocationPicker and comes back to the form
        compose.onNodeWithText("大理洱海").performClick()
        // On LocationPicker the only text field is the search box.
        compose.onNode(hasSetTextAction()).performTextReplacement("双廊")
        compose.onNodeWithText("搜索").performClick()
        // Waits for the single search result before confirming it.
        compose.awaitText("共 1 个地点")
        compose.clickText("确定")
        // Back on the form, the picked place's region line shows.
        compose.awaitText("大理白族自治州 · 大理市")

        field(0).performTextReplacement("双廊观景台")
        field(1).performTextReplacement("清晨东岸开阔，可拍洱海日出与渔船")
        compose.clickText("添加照片")
        val activity = shadowOf(compose.activity)
        // Takes the picker intent the app started for a result; receiveResult answers it with a
        // file URI as if the user had chosen that file.
        val pick = activity.nextStartedActivityForResult
        // 512 bytes whose values run 0..255 twice, since toByte wraps.
        val file = File(compose.activity.cacheDir, "picked.jpg").apply { writeBytes(ByteArray(512) { it.toByte() }) }
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The 1/3 counter shows the photo was accepted.
        compose.awaitText("实拍照片（1/3）")
        compose.clickText("提交分享")
        // First wait for the server to store the spot, then for the app to return to MySpotList
        // with the title listed.
        compose.awaitCondition { stub.server.spots.spots.values.any { it.userId == user.id } }
        compose.awaitCondition { currentRoute() == "MySpotList" && !compose.hasNoText("双廊观景台") }
        // single requires exactly one spot from this user.
        val spot = stub.server.spots.spots.values.single { it.userId == user.id }
        // The address and coordinates come from the place picked on LocationPicker.
        assertEquals(listOf("PENDING", "双廊", "25.911,100.199"), listOf(spot.status, spot.address, "${spot.lat},${spot.lng}"))

        // rejected by the moderator: resubmitted from My Spots with a new remark
        stub.server.spots.review(spot.id, approve = false, reason = "照片与机位不符")
        compose.clickText("未通过")
        compose.awaitText("原因：照片与机位不符")
        compose.clickText("修改")
        compose.awaitText("双廊观景台")
        field(1).performTextReplacement("清晨东岸开阔，渔船出港时最好看")
        compose.clickText("重新提交")
        compose.awaitCondition { spot.status == "PENDING" && spot.remark == "清晨东岸开阔，渔船出港时最好看" }
    }
}
