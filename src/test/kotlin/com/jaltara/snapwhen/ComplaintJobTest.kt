/*
 * Runs the complaint and appeal screens in Robolectric against the stub server. Each test signs in
 * and seeds data, either through the UI or straight through ComplaintRepository and the stub's
 * complaint store. It then moves between pages by pushing routes on AppNav. It checks both the
 * text on screen and what the server stored. The spot helper swaps the stub's target lookup, so
 * the tests that use it call it before submitting a complaint on that spot.
 */
package com.jaltara.snapwhen

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.jaltara.snapwhen.app.MainActivity
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.model.SubmitComplaintRequest
import com.jaltara.snapwhen.stubserver.ComplaintApi
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SpotComplaint, MyComplaintList and ComplaintDetail, AppealSubmit, MyAppealList, AppealDetail. */
@RunWith(RobolectricTestRunner::class)
class ComplaintJobTest {
    /**
     * Order 0 makes this the outer rule, so the stub server is running before the compose rule
     * launches MainActivity, and it stays up until the activity is torn down.
     */
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * runOnIdle waits for Compose to settle and then pushes on the UI thread; the pairs become the
     * route's argument map, so open(X, "spotId" to "101") pushes X with mapOf("spotId" to "101").
     */
    private fun open(route: String, vararg args: Pair<String, String>) = compose.runOnIdle { AppNav.push(route, mapOf(*args)) }

    /** Clicks the node showing exactly [text], scrolled into view. */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Spot [id] belongs to [ownerId] (the spot store's part, when it is joined). */
    private fun spot(id: String, title: String, ownerId: Long) {
        // Each call overwrites the previous lookup; the first argument is ignored, and only a
        // target id equal to [id] resolves to a Target with this title and owner, while every
        // other id yields null.
        stub.server.complaints.targetOf = { _, t -> if (t == id) ComplaintApi.Target(title, ownerId, "摄影师") else null }
    }

    @Test
    fun spotComplaintWithEvidenceThenASecondIsRefused() {
        // The 机位虚构 chip is expected to reach the server as reasonType FAKE_SPOT, as the assertion
        // below checks.
        compose.enterApp()
        val user = stub.server.signIn("13800002501")
        open(Routes.SPOT_COMPLAINT, "spotId" to "101", "title" to "外滩观景台")
        compose.awaitText("外滩观景台")
        tap("机位虚构")
        compose.onNode(hasSetTextAction()).performTextInput("现场并无此机位")
        tap("+ 添加截图")
        compose.answerImagePicker(compose.activity)
        // Waiting for the upload toast before submitting is what lets the sent complaint carry
        // exactly one evidence item.
        compose.awaitCondition { lastToast() == "上传成功" }
        compose.clickText("提交举报")
        compose.clickText("不需要")
        // single fails if this user has no complaint or more than one, so the first submission
        // must have been stored exactly once.
        val sent = stub.server.complaints.complaints.values.single { it.userId == user.id }.item
        assertEquals(listOf("101", "FAKE_SPOT", "现场并无此机位"), listOf(sent.targetId, sent.reasonType, sent.content))
        assertEquals(1, sent.evidence.size)
        // The app-state counter is checked to be above zero after a successful submit.
        assertTrue(SnapwhenAppState.complaintUpdatedTrigger > 0)

        // a second complaint while the first is open is refused with the server's message
        open(Routes.SPOT_COMPLAINT, "spotId" to "101", "title" to "外滩观景台")
        // The reason and text are left empty on purpose; the refusal toast is the server's message
        // shown unchanged, because the first complaint on spot 101 is still open.
        compose.clickText("提交举报")
        compose.awaitCondition { lastToast() == "您已举报过该内容，请等待处理结果" }
    }

    @Test
    fun myComplaintListOpensTheHandledComplaint() {
        compose.enterApp()
        val owner = stub.server.auth.newUser("13800002602", "湖畔")
        spot("102", "西湖断桥", owner.id)
        stub.server.signIn("13800002601")
        // Submitted without the UI; the returned id is then handled on the server, so the list
        // shows it as 已处理, with the title resolved through spot() and the AD reason shown as 广告营销.
        val id = runBlocking { ComplaintRepository.submitComplaint(SubmitComplaintRequest("SPOT_SHARE", "102", "AD", "评论区引流到外部群")) }
        stub.server.complaints.handle(id, "resolved", "CONTENT_HIDDEN", "经核实含广告引流，内容已隐藏")
        open(Routes.MY_COMPLAINT_LIST)
        compose.awaitText("已处理")
        compose.clickText("西湖断桥")
        compose.awaitText("举报详情")
        compose.awaitText("评论区引流到外部群")
        compose.awaitText("经核实含广告引流，内容已隐藏")
        compose.awaitText("广告营销")
    }

    @Test
    fun ownerAppealsADisposalAndTheComplainantIsRefused() {
        compose.enterApp()
        val owner = stub.server.auth.newUser("13800002702", "摄影师")
        stub.server.auth.setPassword(owner, "Snap#2025ok")
        spot("103", "梅里雪山日照金山", owner.id)
        stub.server.signIn("13800002701")
        val id = runBlocking { ComplaintRepository.submitComplaint(SubmitComplaintRequest("SPOT_SHARE", "103", "INFRINGE")) }
        // The complaint is resolved with a ban disposal, which the appeal pages below refer to.
        stub.server.complaints.handle(id, "resolved", "ACCOUNT_BAN_7D", "盗用他人作品，封禁7天")

        // the complainant reaches AppealSubmit from the detail's hint; the server refuses
        open(Routes.COMPLAINT_DETAIL, "complaintId" to id)
        compose.awaitText("盗用他人作品")
        tap("申请申诉")
        compose.awaitText("申诉理由")
        compose.onNode(hasSetTextAction()).performTextInput("这是我本人拍摄的原图，有原始文件为证")
        // More than one node shows 提交申诉, so the last match is the one clicked.
        compose.onAllNodesWithText("提交申诉").onLast().performClick()
        // The signed-in user is the complainant, not the spot's owner, so the server refuses the
        // appeal.
        compose.awaitCondition { lastToast() == "申诉权限不足，请联系客服" }
        // Removes the AppealSubmit page left open after the refusal, before switching accounts.
        compose.runOnIdle { AppNav.pop() }

        // the owner appeals (the disposal notice's action opens AppealSubmit), then finds it in the list
        stub.server.signIn("13800002702")
        open(Routes.APPEAL_SUBMIT, "complaintId" to id)
        // AppealSubmit shows the disposal as its raw code.
        compose.awaitText("ACCOUNT_BAN_7D")
        compose.onNode(hasSetTextAction()).performTextInput("这是我本人拍摄的原图，有原始文件为证")
        compose.onAllNodesWithText("提交申诉").onLast().performClick()
        compose.awaitCondition { compose.hasNoText("关联举报") } // submitted, the page closes
        open(Routes.MY_APPEAL_LIST)
        // The new appeal is listed as 待复核; clicking it leads to a page with the appeal form's
        // heading, its reason and the original disposal.
        compose.clickText("待复核")
        compose.awaitText("申诉单")
        compose.awaitText("这是我本人拍摄的原图")
        compose.awaitText("原处置动作")
    }
}
