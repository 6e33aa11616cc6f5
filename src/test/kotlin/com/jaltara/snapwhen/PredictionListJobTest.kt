package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** PredictionList: type segments, filter chips, the filter panel, paging, edit mode and batch delete, the empty state. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class PredictionListJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /** Taps a filter chip on its label (an active chip's middle is its clear mark). */
    private fun chip(label: String) {
        compose.onNode(hasText(label), useUnmergedTree = true).performClick()
        compose.waitForIdle()
    }

    @Test
    fun segmentsFiltersPanelPagingBatchDelete() {
        compose.enterApp()
        val day = "${PredictionSetup.day(1)}"
        runBlocking {
            AuthRepository.guestLogin()
            repeat(9) { SunsetRepository.evaluate("云南省大理白族自治州大理市洱海${it + 1}号", day, longitude = 100.2676, latitude = 25.6065) }
            SunsetRepository.evaluate("四川省成都市青羊区天府广场", day, longitude = 104.0659, latitude = 30.6574)
            SunsetRepository.evaluate("四川省成都市青羊区人民公园", day, longitude = 104.056, latitude = 30.658)
            SunriseRepository.evaluate("海南省三亚市吉阳区鹿回头", day, longitude = 109.496, latitude = 18.218)
        }
        val user = PredictionSetup.user(stub.server)
        compose.runOnUiThread { AppNav.push("PredictionList") }

        // paging: ten on the first page, the rest on demand
        compose.awaitText("共 12 条记录")
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("加载更多"))
        compose.clickText("加载更多")
        compose.awaitCondition { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("没有更多了")) }.isSuccess }

        // type segments
        compose.clickText("🌅 日出")
        compose.awaitText("共 1 条记录")
        compose.awaitText("鹿回头")
        compose.clickText("全部")
        compose.awaitText("共 12 条记录")

        // a chip popup: the low-score band
        chip("评分")
        compose.clickText("0-30 不建议")
        compose.awaitText("共 2 条记录")

        // the filter panel: a place keyword on top of the score band
        chip("筛选")
        compose.onNode(hasSetTextAction()).performTextInput("人民公园")
        compose.clickText("查看 1 条")
        compose.awaitText("共 1 条记录")
        chip("筛选")
        compose.clickText("重置")
        compose.clickText("查看 12 条")
        compose.awaitText("共 12 条记录")

        // a filter nothing matches shows the empty state
        chip("状态")
        compose.clickText("已归档")
        compose.awaitText("没有符合条件的记录")
        compose.clickText("清除筛选")
        compose.awaitText("共 12 条记录")

        // edit mode: select two records and delete them after confirming
        compose.clickText("管理")
        compose.clickText("天府广场")
        compose.clickText("人民公园")
        compose.awaitText("已选 2 条")
        compose.clickExact("删除")
        compose.clickText("确认删除")
        compose.awaitText("共 10 条记录")
        assertEquals(10, stub.server.records.list(user).size)
    }
}
