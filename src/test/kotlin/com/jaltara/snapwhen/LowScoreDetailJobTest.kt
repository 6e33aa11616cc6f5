package com.jaltara.snapwhen

import android.content.Intent
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.ui.nav.AppNav
import java.time.LocalDateTime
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
import org.robolectric.annotation.GraphicsMode

/** A low-score record's detail: deductions and metrics, photo upload/delete/replace, AI advice, feedback, archive, share, delete. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class LowScoreDetailJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /** The page keeps its last pick, so a later sheet offers 重新选择 instead. */
    private fun upload(name: String) {
        compose.awaitText("确认上传")
        compose.clickText(if (compose.hasNoText("点击选择照片")) "重新选择" else "点击选择照片")
        compose.answerPhotoPicker(compose.activity, PredictionSetup.photo(compose.activity.cacheDir, name, PredictionSetup.day(-1)))
        compose.clickText("确认上传")
    }

    private fun advice() {
        compose.clickText("获取AI建议")
        compose.clickText("开始生成")
        compose.awaitText("预测与实拍对比")
    }

    @Test
    fun deductionsPhotoAdviceFeedbackArchiveShareDelete() {
        compose.enterApp()
        // yesterday's record (the server's clock is set back a day to make it), so its sunset is over
        val sun = stub.server.sun
        val clock = sun.clock
        sun.clock = { LocalDateTime.now(ZoneOffset.ofHours(8)).minusDays(1).withHour(8) }
        val result = runBlocking {
            AuthRepository.guestLogin()
            SunsetRepository.evaluate("四川省成都市青羊区天府广场", "${PredictionSetup.day(-1)}", longitude = 104.0659, latitude = 30.6574)
        }
        sun.clock = clock
        val user = PredictionSetup.user(stub.server)
        val record = stub.server.records.of(user, result.recordId!!)
        compose.runOnUiThread { AppNav.push("LowScoreDetail", mapOf("recordId" to record.id, "address" to record.address)) }
        compose.awaitText("${result.score.toInt()}")
        compose.awaitText("低云遮挡")
        // the header's verdict reads on its pale pink card (dark text, not white)
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(" 分 · 不建议拍摄").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertTrue(layouts.single().layoutInput.style.color.luminance() < 0.3f)
        compose.awaitText("低云 ${Math.round(result.cloudAnalysis.low)}%")
        compose.awaitText("PM2.5")

        // upload, then delete the photo from the compare sheet
        compose.clickText("上传实拍")
        upload("first.jpg")
        compose.awaitCondition { record.status == "verified" }
        compose.clickText("查看实拍")
        compose.clickText("删除")
        compose.clickExact("删除")
        compose.awaitCondition { record.photo == null }

        // upload again; the advice streams in; feedback is saved
        compose.clickText("上传实拍")
        upload("second.jpg")
        compose.awaitCondition { record.photo != null }
        compose.awaitText("查看实拍")
        advice()
        compose.clickText("查看实拍")
        compose.clickText("收获满满")
        compose.clickText("✨ 留住这份追光")
        compose.awaitCondition { record.sentiment == 1 }

        // replace the photo (the last upload allowed), advice again, archive
        compose.clickText("更换照片")
        compose.clickExact("更换照片")
        upload("third.jpg")
        compose.awaitCondition { record.photoUploadCount == 3 && record.status == "verified" }
        advice()
        compose.clickText("珍藏归档")
        compose.awaitText("已保存到你的追光档案")
        assertEquals("archived", record.status)
        compose.clickText("继续浏览")

        // share the low-score card, then delete the record and return
        compose.onAllNodesWithContentDescription("分享")[0].performClick()
        val app = shadowOf(compose.activity.application)
        compose.awaitText("分享图片")
        compose.captureFrames({ compose.clickText("分享图片") }) {
            generateSequence { app.nextStartedActivity }.any { it.action == Intent.ACTION_CHOOSER }
        }
        compose.clickText("⋯")
        compose.clickExact("删除")
        compose.awaitText("我的")
        assertTrue(stub.server.records.list(user).isEmpty())
    }
}
