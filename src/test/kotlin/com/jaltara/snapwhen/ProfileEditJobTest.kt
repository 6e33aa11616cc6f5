/*
 * Signs in a new account, opens profile editing, sets an avatar through a faked photo picker,
 * changes nickname and bio, saves, then reopens the editor. Each step is checked both on screen
 * and in the server's account record. Reopening at the end checks that the form loads the saved
 * values again, not only that the profile shows them.
 */
package com.jaltara.snapwhen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.jaltara.snapwhen.app.MainActivity
import java.io.File
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ProfileEdit: avatar from the photo picker, nickname and bio, saved and shown again. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun avatarNicknameAndBioAreSavedAndShownAgain() {
        compose.enterApp()
        compose.signIn(stub.server, "13800000013", "小周")
        compose.tapExact("编辑 ›")
        compose.awaitText("点击相机图标设置头像")

        // the photo picker answers with a picture
        compose.tapExact("📷")
        val activity = compose.activity
        // checkNotNull fails the test if tapping the camera icon started no activity for result.
        val picker = checkNotNull(shadowOf(activity).nextStartedActivityForResult)
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
        // Writes the decoded bytes to the app's cache so the picker result can hand back a file
        // Uri.
        val file = File(activity.cacheDir, "me.png").apply { writeBytes(Base64.getDecoder().decode(png)) }
        // receiveResult runs on the UI thread, where the page's result callback expects to run.
        compose.runOnUiThread { shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        // The hint switching from 设置 to 更换 shows that the page now holds an avatar.
        compose.awaitText("点击相机图标更换头像")
        val account = stub.server.auth.byPhone("13800000013")!!
        assertTrue(account.avatarUrl.isNotEmpty())

        // Field order is relied on: the first editable field is the nickname and the second is the
        // bio.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("小周同学")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("追逐每一场晚霞")
        compose.tapExact("保存")
        compose.awaitCondition { currentRoute() == "Main" }
        compose.awaitText("小周同学")
        compose.awaitText("追逐每一场晚霞")
        // The account object is the server's own, so this checks that the save reached the server.
        assertEquals("小周同学" to "追逐每一场晚霞", account.nickname to account.bio)

        // back on the shell, the Profile tab is chosen again (after typing, the pager comes back on Discover under Robolectric)
        compose.awaitText("我的", exact = true).performClick()
        compose.tapExact("编辑 ›")
        compose.awaitText("点击相机图标更换头像")
        // Compares the text of every editable field, in order, so an empty or swapped field keeps
        // the condition false.
        compose.awaitCondition { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().map { it.config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text } == listOf("小周同学", "追逐每一场晚霞") }
    }
}
