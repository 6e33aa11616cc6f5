/*
 * Drives the academy lesson pages, the AI guide and the streaming client against the stub server.
 * The first test steps through a category's lessons and bookmarks one. The second asks a FAQ
 * question and a typed one, then checks that the conversation is saved in SettingsStore, survives
 * an activity recreate, follows an action link and is cleared both on screen and in storage. The
 * third sets up two stream routes on the server and checks SseStreamClient directly: no chunk is
 * lost when the reader is slow, and collection ends on first() even while the server keeps the
 * stream open.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.net.SseStreamClient
import com.jaltara.snapwhen.stubserver.Reply
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** AcademyCategory and LessonDetail (browse, previous, next, bookmark); AiGuide. */
@RunWith(RobolectricTestRunner::class)
class AcademyJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun browseLessonsStepAndBookmark() {
        compose.enterApp()
        compose.runOnUiThread { AppNav.push(Routes.ACADEMY_CATEGORY, mapOf("categoryId" to "sunset")) }
        compose.awaitText("共3节课")
        compose.clickText("黄金时刻与蓝调时刻")
        compose.awaitText("什么是黄金时刻")
        // performScrollTo is needed because the small test screen may show the button off screen.
        compose.awaitText("下一课").performScrollTo().performClick()
        compose.awaitText("推荐参数")
        compose.awaitText("f/8-f/11")
        compose.awaitText("上一课").performScrollTo().performClick()
        compose.awaitText("什么是黄金时刻")
        compose.clickText("☆")
        compose.awaitText("★")
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun askFollowActionPickFaqRelaunchAndClear() {
        compose.enterApp()
        stub.server.signIn("13900000033", "小月")
        compose.runOnUiThread { AppNav.push(Routes.AI_GUIDE) }

        // a FAQ question: its steps and action links stream in
        compose.clickText("如何查看日落预测？")
        compose.awaitText("从候选中选择")
        compose.awaitText("查看预测记录 ›")
        compose.awaitText("你可能还想问")

        // a typed question is answered from the topic it names
        compose.onNode(hasSetTextAction()).performTextReplacement("逆光剪影怎么拍")
        compose.clickText("发送")
        compose.awaitText("对准亮处测光")
        compose.awaitText("去发现机位 ›")
        // The session is read straight from SettingsStore, so this wait passes only once the
        // answer has been written to storage.
        compose.awaitCondition { runBlocking { SettingsStore.getAiGuideSession() }.contains("对准亮处测光") }

        // the conversation is kept across a relaunch
        compose.activityRule.scenario.recreate()
        compose.awaitText("去发现机位 ›")

        // an action switches to its route (the Discover tab) and leaves the guide
        compose.clickText("去发现机位 ›")
        // currentTab == 1 is the Discover tab. The missing input placeholder shows that the guide
        // page is gone.
        compose.awaitCondition { SnapwhenAppState.currentTab == 1 && compose.hasNoText("输入你的问题") }

        // clearing empties the history here and in storage
        compose.runOnUiThread { AppNav.push(Routes.AI_GUIDE) }
        compose.awaitText("对准亮处测光")
        compose.clickText("清空")
        // The first click opens the confirm dialog. clickExact then takes the last clickable "清空",
        // which is the dialog's button.
        compose.clickExact("清空")
        compose.awaitCondition { compose.hasNoText("对准亮处测光") }
        compose.awaitCondition { runBlocking { SettingsStore.getAiGuideSession() } == "" }
    }

    @Test
    fun streamKeepsChunksReadSlowlyAndEndsWithItsCollector() {
        compose.enterApp()
        val held = CountDownLatch(1)
        // This route emits 200 chunks, "0," through "199,", in a single reply.
        stub.server.route("POST", "/test/stream/long") { Reply.Stream { emit -> repeat(200) { emit("""{"delta":"$it,"}""") } } }
        // This route sends one chunk and then keeps the reply open for up to 10 s, until the latch
        // is released.
        stub.server.route("POST", "/test/stream/held") { Reply.Stream { emit -> emit("""{"delta":"hi"}"""); held.await(10, TimeUnit.SECONDS) } }
        // The finally block releases the latch even when an assertion fails, so the server handler
        // does not stay blocked after the test.
        try {
            // The client is called directly here, not through the UI, so runBlocking on this
            // thread is enough.
            runBlocking {
                // the reader waits on its first chunk while the server writes the rest
                val chunks = SseStreamClient.stream("/test/stream/long", "{}")
                    .onEach { if (it.text == "0,") delay(1_000) }.toList()
                // The joined texts must equal "0,1,…,199,", in order and with none missing, even
                // though the collector paused one second after the first chunk.
                assertEquals((0 until 200).joinToString("") { "$it," }, chunks.joinToString("") { it.text })
                // a collector that stops while the server keeps the stream open is not held by it
                assertEquals("hi", withTimeout(5_000) { SseStreamClient.stream("/test/stream/held", "{}").first().text })
            }
        } finally {
            // Releases the held stream's handler.
            held.countDown()
        }
    }
}
