package com.jaltara.snapwhen

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.ui.nav.AppNav
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** LightArchive (stats, chips, filter panel, year dropdown, cards) and ArchiveDetail (AI advice, share, prediction, unarchive). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class ArchiveJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun archiveFiltersAndDetailActions() {
        compose.enterApp()
        val app = compose.activity.application
        RecordSetup.signIn(stub.server, "13800001601")
        val dali = RecordSetup.record(app, "大理洱海", warm = true)
        RecordSetup.record(app, "三亚湾", warm = false)
        compose.runOnUiThread { AppNav.push("LightArchive") }
        compose.awaitText("三亚湾")
        compose.awaitText("大理洱海")
        compose.awaitText("全部 2")
        compose.awaitText("档案数")

        // the year dropdown's 更早 leaves nothing; the list is empty but its chip stays and removes it
        compose.clickText("筛选")
        compose.clickText("按年份")
        compose.clickExact("更早")
        compose.clickExact("确定")
        compose.awaitText("没有符合条件的档案")
        compose.clickText("更早 ✕")
        compose.awaitText("三亚湾")

        // the high-score range keeps the warm photo only; a tap on the panel's title leaves it open
        compose.clickText("筛选")
        compose.clickText("高分佳作≥85")
        compose.clickText("筛选档案")
        compose.clickExact("确定")
        compose.awaitText("高分佳作 ✕")
        compose.waitUntil(10_000) { compose.hasNoText("三亚湾") }

        // detail, then the AI advice: intro dialog, streamed blocks, the AI sections it brings
        compose.clickText("大理洱海")
        compose.awaitText("追光故事")
        compose.awaitText("现场回顾")
        compose.clickText("获取AI建议")
        compose.clickText("开始生成")
        compose.awaitText("预测与实拍对比")
        compose.awaitText("查看AI建议")
        compose.clickExact("✕")
        compose.awaitText("构图改进建议")
        compose.awaitText("相机参数建议")
        compose.awaitText("白平衡")

        // share: the archive card is written and handed to the system share sheet
        compose.onAllNodesWithContentDescription("分享")[0].performClick()
        val shareDir = File(app.cacheDir, "share")
        compose.awaitText("分享图片")
        compose.captureFrames({ compose.clickText("分享图片") }) { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(shareDir.listFiles()!!.single { it.name.startsWith("archive_") }.length() > 0)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/png", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // the prediction opens and back returns here
        compose.clickText("📋 预测详情")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("预测详情").fetchSemanticsNodes().isNotEmpty() }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.awaitText("追光故事")

        // unarchive: back to the list, which no longer holds the record
        compose.clickText("移出档案")
        compose.clickExact("确定")
        compose.awaitText("全部 1")
        compose.awaitText("三亚湾")
        assertTrue(compose.hasNoText("大理洱海"))
        val record = stub.server.records.list(stub.server.auth.byPhone("13800001601")!!).first { it.id == dali }
        assertEquals("ai_advised", record.status)
    }
}
