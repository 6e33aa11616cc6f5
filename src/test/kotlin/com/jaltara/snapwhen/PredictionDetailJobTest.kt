/*
 * Exercises a sunset record's detail page from end to end against the stub server. The record is
 * created through the app's repositories as a guest, and the page is opened on its id. The test
 * then uploads photos through a faked system picker, leaves feedback, archives the record, shares
 * it and deletes it. Checks read the server's live record object, so each awaitCondition sees its
 * fields change as the page acts. upload bundles the picker steps, and captureFrames supplies the
 * drawing that the share capture needs under Robolectric.
 */
package com.jaltara.snapwhen

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A sunset record's detail: panels, photo upload/delete/replace, AI advice, feedback, archive, share, delete. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class PredictionDetailJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * Opens the picker, answers it with a generated JPEG whose EXIF shooting date is shot, then
     * confirms the upload.
     */
    private fun upload(name: String, shot: java.time.LocalDate) {
        compose.clickText("点击选择照片")
        compose.answerPhotoPicker(compose.activity, PredictionSetup.photo(compose.activity.cacheDir, name, shot))
        compose.clickText("确认上传")
    }

    @Test
    fun panelsPhotoAdviceFeedbackArchiveShareDelete() {
        compose.enterApp()
        val day = PredictionSetup.day(1)
        // The guest login and evaluation finish before the page opens, so the record already
        // exists on the server when the route is pushed.
        val result = runBlocking {
            AuthRepository.guestLogin()
            SunsetRepository.evaluate("云南省大理白族自治州大理市洱海", "$day", longitude = 100.2676, latitude = 25.6065)
        }
        val user = PredictionSetup.user(stub.server)
        // Holds the server-side record itself, not a copy of a response, so the photo, status and
        // sentiment fields asserted below reflect the page's later calls.
        val record = stub.server.records.of(user, result.recordId!!)
        compose.runOnUiThread { AppNav.push("PredictionDetail", mapOf("recordId" to record.id)) }
        compose.awaitText("日落 ${result.sunsetTime}")
        compose.awaitText(result.sceneFitness.advice)

        // a photo shot on another day: stored, but its advice is refused; it is deleted
        compose.clickText("上传实拍")
        // An EXIF date three days before the record's day triggers the mismatch notice awaited
        // next.
        upload("other-day.jpg", day.minusDays(3))
        compose.awaitText("拍摄日期不匹配")
        compose.clickText("查看实拍")
        compose.clickText("删除")
        // clickText opens the delete prompt, and this exact match confirms it.
        compose.clickExact("删除")
        compose.awaitCondition { record.photo == null }

        // the day's photo: verified, the advice streams in; then it is replaced
        compose.clickText("上传实拍")
        upload("the-day.jpg", day)
        compose.awaitText("预测与实拍对比")
        compose.awaitText("曝光补偿")
        assertEquals(1, record.photo!!.exifVerified)
        compose.clickText("更换照片")
        compose.clickExact("更换照片")
        upload("again.jpg", day)
        // The count is 3 because it includes the deleted other-day photo as well as the two
        // same-day uploads.
        compose.awaitCondition { record.photoUploadCount == 3 && record.status == "ai_advised" }

        // feedback, then archive
        compose.clickText("查看实拍")
        compose.tap(hasText("收获满满"))
        compose.clickText("✨ 留住这份追光")
        compose.awaitCondition { record.sentiment == 1 }
        compose.clickText("珍藏归档")
        compose.awaitText("已保存到你的追光档案")
        assertEquals("archived", record.status)
        compose.clickText("继续浏览")

        // share: the card is rendered and handed to the system chooser
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("分享").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("分享")[0].performClick()
        val app = shadowOf(compose.activity.application)
        compose.awaitText("分享图片")
        compose.captureFrames({ compose.clickText("分享图片") }) {
            // Drains the started-activity queue until a chooser intent shows up; captureFrames
            // keeps advancing frames until then or fails after 20 s.
            generateSequence { app.nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER }
        }

        // delete the record and return
        compose.clickText("🗑")
        compose.clickExact("删除")
        compose.awaitText("我的")
        // The server list must be empty afterwards, which shows the delete reached the server and
        // not just the screen.
        assertTrue(stub.server.records.list(user).isEmpty())
    }
}
