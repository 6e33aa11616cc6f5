/*
 * Tests the feedback pages in Robolectric against the stub server. The first test writes feedback
 * in the form, hits the empty-description check, and saves a draft with a screenshot and contact.
 * It edits that draft, submits it, and then submits a new item, checking each step in the stub's
 * feedback store. The second test seeds eleven submitted items and one draft through
 * FeedbackRepository. It then covers paging, the status tabs, search, long-press delete and
 * deleting from the detail page.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.data.api.FeedbackRepository
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Feedback (form, draft, edit, submit) and FeedbackList and FeedbackDetail. */
@RunWith(RobolectricTestRunner::class)
class FeedbackJobTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /** Clicks the node showing exactly [text], scrolled into view. */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Text fields are picked by their order on screen: on the form, 0 is the title, 1 the
     * description and 2 the contact; on the list page, 0 is the search box.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    @Test
    fun feedbackDraftEditAndSubmit() {
        compose.enterApp()
        val user = stub.server.signIn("13800002801")
        compose.runOnIdle { AppNav.push(Routes.FEEDBACK_LIST) }
        compose.clickText("写建议")
        compose.clickText("产品缺陷")
        field(0).performTextInput("拍照页闪退")
        // an empty description is refused before anything is sent
        compose.clickText("提交反馈")
        // Only the title is filled, so the check reports a description length of 0.
        compose.awaitCondition { lastToast() == "描述至少输入10个字，当前0个字" }
        tap("点击添加截图")
        compose.answerImagePicker(compose.activity)
        compose.awaitCondition { lastToast() == "上传成功" }
        field(2).performTextInput("me@example.com")
        compose.clickText("保存草稿")
        // Saving the draft returns to the list, whose 写建议 button is awaited.
        compose.awaitText("写建议")

        // edit the draft from its detail; it stays a draft with the new text
        compose.clickText("拍照页闪退")
        tap("编辑反馈")
        // Typing waits until the edit form holds the stored title, so the new description goes
        // into the loaded draft.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("拍照页闪退")).fetchSemanticsNodes().isNotEmpty() }
        field(1).performTextInput("打开相机后立即闪退，机型 Pixel 8")
        compose.clickText("保存")
        // The lambda re-reads the store on each call; single fails unless this user has exactly
        // one feedback.
        val draft = { stub.server.feedback.all.values.single { it.userId == user.id }.record }
        compose.awaitCondition { draft().content.startsWith("打开相机") }
        compose.awaitText("写建议")
        // The 产品缺陷 chip is expected to be stored as type "bug"; the item must still be a draft,
        // with the contact from field 2 and one screenshot.
        assertEquals(listOf("bug", "draft", "me@example.com", "1"), draft().run { listOf(type, status, contact, "${screenshots.size}") })

        // submitted from the edit page, the draft goes to the team
        compose.clickText("拍照页闪退")
        tap("编辑反馈")
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("拍照页闪退")).fetchSemanticsNodes().isNotEmpty() }
        compose.clickText("提交反馈")
        // Submitting from the edit page moves the same record from draft to pending, without
        // creating a second one.
        compose.awaitCondition { draft().status == "pending" }

        // a new feedback submitted
        compose.clickText("写建议")
        field(0).performTextInput("希望支持月出预测")
        field(1).performTextInput("希望增加月出时间与方位的预测")
        compose.clickText("提交反馈")
        compose.awaitText("写建议")
        compose.awaitText("希望支持月出预测")
        // Both of this user's records, the edited draft and the new one, are pending; sorting
        // makes the check independent of store order.
        assertEquals(listOf("pending", "pending"), stub.server.feedback.all.values.filter { it.userId == user.id }.map { it.record.status }.sorted())
    }

    @Test
    fun feedbackListSearchTabsPagingDeleteAndDetail() {
        compose.enterApp()
        val user = stub.server.signIn("13800002901")
        // 11 submitted plus one draft gives 12 ids; ids[2] is the third one submitted, titled 反馈03
        // by the %02d format.
        val ids = runBlocking {
            (1..11).map { FeedbackRepository.submitFeedback("反馈%02d".format(it), content = "第${it}条反馈的详细描述内容").feedbackId } +
                FeedbackRepository.saveDraft("草稿甲", content = "还没写完").feedbackId
        }
        stub.server.feedback.reply(ids[2], "已在新版本修复")
        compose.runOnIdle { AppNav.push(Routes.FEEDBACK_LIST) }
        compose.awaitText("草稿甲")

        // paging: the second page comes in on scrolling to the end
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        // Scrolling to a node that is not yet loaded throws; runCatching turns that into another
        // poll, until the next page brings 反馈01.
        compose.awaitCondition { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("反馈01")) }.isSuccess }

        // status tabs and search
        compose.clickText("已回复")
        // Only the replied item, 反馈03, stays under 已回复.
        compose.awaitCondition { compose.hasNoText("反馈04") }
        compose.clickText("反馈03")
        compose.awaitText("官方回复")
        compose.runOnIdle { AppNav.pop() }
        compose.awaitText("反馈10")
        compose.clickText("全部")
        field(0).performTextInput("反馈11")
        compose.clickText("搜索")
        compose.awaitCondition {
            // The search box also contains 反馈11, so the match is limited to nodes that are not
            // text fields.
            compose.hasNoText("反馈10") && compose.onAllNodes(hasText("反馈11", substring = true) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
        }

        // long press deletes from the list
        compose.onNode(hasText("反馈11", substring = true) and !hasSetTextAction()).performTouchInput { longClick() }
        compose.onNodeWithText("删除").performClick()
        // Deleting the only search match leaves the empty-list text.
        compose.awaitText("暂无反馈记录")

        // the draft's detail deletes it
        field(0).performTextClearance()
        compose.clickText("未提交")
        compose.clickText("草稿甲")
        compose.awaitText("还没写完")
        tap("删除反馈")
        compose.onNodeWithText("删除").performClick()
        // Both conditions are needed: the draft is gone, and the list has reloaded with the
        // remaining items.
        compose.awaitCondition { compose.hasNoText("草稿甲") && !compose.hasNoText("反馈10") }
        // 12 items created, minus the one deleted from the list and the draft, leaves 10.
        assertEquals(10, stub.server.feedback.all.values.count { it.userId == user.id })
    }
}
