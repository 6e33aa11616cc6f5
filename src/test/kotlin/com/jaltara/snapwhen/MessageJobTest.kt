/*
 * Seeds notices straight into the stub server's store for a signed-in user, opens MessageCenter
 * through AppNav, and checks each UI action against that store. The first test relies on paging by
 * ten, newest first, and then covers the unread filter, multi-select delete and mark-all-read. The
 * second opens one notice and follows its action button to the appeal page.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MessageCenter (filter, paging, select, mark all read, batch delete); MessageDetail (read, action button). */
@RunWith(RobolectricTestRunner::class)
class MessageJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    @Test
    fun filterPageSelectDeleteAndMarkAllRead() {
        compose.enterApp()
        val uid = stub.server.signIn("13900000030", "小月").id
        val notices = stub.server.notices
        // 11 more notices after the welcome one: two pages of 10; four of them already read
        (1..11).forEach { notices.notify(uid, "消息%02d".format(it), "第${it}条通知的内容") }
        // Read flags are set on the server's own objects, so the page's first load already sees
        // them.
        notices.of(uid).filter { it.title in setOf("消息01", "消息02", "消息03", "消息11") }.forEach { it.read = true }
        compose.runOnUiThread { AppNav.push(Routes.MESSAGE_CENTER) }

        // page 1 shows the newest ten; scrolling to its end loads page 2
        compose.awaitText("消息11")
        // Twelve notices in all (the welcome one plus eleven) minus the four read gives 8 unread.
        compose.awaitText("未读(8)")
        val list = compose.onNode(hasScrollToIndexAction())
        // Index 10 lies past the first page's ten rows, which the test expects to make the list
        // ask for page 2.
        list.performScrollToIndex(10)
        // Scrolling to a node throws while that node is absent, so this retries until page 2 has
        // brought the oldest notice, the welcome one.
        compose.awaitCondition { runCatching { list.performScrollToNode(hasText("欢迎加入 Snapwhen")) }.isSuccess }

        // the unread filter leaves the read ones out
        compose.clickText("未读(8)")
        // The list is scrolled back to the top on each try; 消息11 is read and must vanish, while
        // 消息10 is the newest unread.
        compose.awaitCondition { list.performScrollToIndex(0); compose.hasNoText("消息11") && !compose.hasNoText("消息10") }

        // select two and delete them
        compose.clickText("管理")
        compose.clickText("消息10")
        compose.clickText("消息09")
        compose.clickExact("删除(2)")
        compose.clickExact("删除")
        // Twelve minus the two deleted leaves 10 on the server.
        compose.awaitCondition { notices.of(uid).size == 10 && compose.hasNoText("消息10") }
        assertTrue(notices.of(uid).none { it.title == "消息10" || it.title == "消息09" })

        // mark all read: the unread list empties
        compose.clickText("全部已读")
        compose.clickExact("确定")
        compose.awaitText("没有未读消息")
        assertTrue(notices.of(uid).all { it.read })
    }

    @Test
    fun readingANoticeMarksItReadAndItsButtonOpensTheAppeal() {
        compose.enterApp()
        val uid = stub.server.signIn("13900000031", "小月").id
        val n = stub.server.notices.notify(uid, "内容处置通知", "你分享的机位因违规已被下架，如有异议可在 7 天内提出。", "system", "CONTENT_DISPOSAL", "77")
        compose.runOnUiThread { AppNav.push(Routes.MESSAGE_CENTER) }
        compose.clickText("内容处置通知")
        compose.awaitText("如有异议可在 7 天内提出")
        // Opening the detail alone flips the server-side flag.
        compose.awaitCondition { n.read }
        assertEquals(1, stub.server.notices.of(uid).count { !it.read }) // the welcome notice stays unread

        compose.clickText("申请申诉")
        // The appeal page is recognised by its route title, looked up rather than typed.
        compose.awaitCondition { compose.hasNoText("消息详情") && !compose.hasNoText(Routes.titleOf(Routes.APPEAL_SUBMIT)) }
    }
}
