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
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** ShootingStats, its period and track, the blocks, the poster and the long image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class ShootingStatsJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun periodTrackBlocksAndBothShareImages() {
        compose.enterApp()
        val app = compose.activity.application
        RecordSetup.signIn(stub.server, "13800001701")
        RecordSetup.record(app, "大理洱海", warm = true)
        RecordSetup.record(app, "大理洱海", warm = true)
        RecordSetup.record(app, "三亚湾", warm = false)
        RecordSetup.record(app, "三亚湾", warm = false, archive = false)
        compose.runOnUiThread { AppNav.push("ShootingStats") }
        compose.awaitText("光影统计")
        // the month's load first; on a month's last day it has no records
        compose.awaitCondition { !compose.hasNoText("次预测") || !compose.hasNoText("这段时间还没有预测记录") }

        // all time: 4 predictions, 3 shoots (archived), 2 keepers (the warm photos); rates rounded alike
        compose.onAllNodesWithText("全部")[0].performClick()
        compose.awaitText("全部追光 3 次") // the month showed the same counts: wait for the period's own load
        compose.awaitText("基于 4 次预测")
        compose.awaitText("实拍率 75% · 出片率 67%")
        compose.awaitText("火烧云")
        compose.awaitText("68 分及以上 2 张，占 67%")

        // the sunrise track has no records
        compose.clickExact("日出")
        compose.awaitText("这段时间还没有预测记录")
        compose.onAllNodesWithText("全部")[1].performClick()
        compose.awaitText("基于 4 次预测")

        // the poster, then the long image, each written by ShareExport and handed to the share sheet
        val shareDir = File(app.cacheDir, "share")
        val sizes = listOf("分享海报", "分享长图").map { mode ->
            compose.onAllNodesWithContentDescription("分享")[0].performClick()
            compose.clickText(mode)
            compose.awaitText("分享图片")
            compose.captureFrames({ compose.clickText("分享图片") }) { shadowOf(app).peekNextStartedActivity() != null }
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val png = shareDir.listFiles()!!.filter { it.name.startsWith("stats_") }.maxBy { it.lastModified() }
            ImageIO.read(png).let { it.width to it.height }
        }
        assertEquals(2, shareDir.listFiles()!!.count { it.name.startsWith("stats_") })
        assertEquals(sizes[0].first, sizes[1].first)
        assertTrue("the long image is taller than the poster", sizes[1].second > sizes[0].second)
    }
}
