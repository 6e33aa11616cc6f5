package com.jaltara.snapwhen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltara.snapwhen.data.api.AuthRepository
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.jaltara.snapwhen.data.net.NetworkConfig
import com.jaltara.snapwhen.stubserver.Account
import com.jaltara.snapwhen.stubserver.StubServer
import java.io.File
import java.util.Base64
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Waits until a node shows [text] (a substring, or one whole text when [exact]) and returns it: the
 * one on screen where several match (the main shell keeps its tabs composed side by side), else the first.
 */
fun ComposeTestRule.awaitText(text: String, timeoutMs: Long = 10_000, exact: Boolean = false): SemanticsNodeInteraction {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = !exact).fetchSemanticsNodes().isNotEmpty() }
    val nodes = onAllNodesWithText(text, substring = !exact)
    return List(nodes.fetchSemanticsNodes().size) { nodes[it] }.firstOrNull { it.isDisplayed() } ?: nodes[0]
}

fun ComposeTestRule.clickText(text: String, timeoutMs: Long = 10_000) {
    awaitText(text, timeoutMs).performClick()
    waitForIdle()
}

/** Clicks the last clickable node whose text is exactly [text] (a dialog's button, shown over the page). */
fun ComposeTestRule.clickExact(text: String) = onAllNodes(hasText(text) and hasClickAction()).onLast().performClick().also { waitForIdle() }

/** Types [text] into the [index]-th text field of the screen (in screen order). */
fun ComposeTestRule.fill(index: Int, text: String) {
    awaitCondition { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index }
    onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
}

/** Scrolls the one node [matcher] finds into view (the test screen is small) and clicks it. */
fun ComposeTestRule.tap(matcher: SemanticsMatcher) {
    onNode(matcher).performScrollTo().performClick()
    waitForIdle()
}

/** Opens [route] through the app's own navigation (for pages whose in-app entry is not in the build yet). */
fun ComposeTestRule.open(route: String) {
    runOnUiThread { AppNav.push(route) }
    waitForIdle()
}

fun SemanticsNodeInteractionsProvider.hasNoText(text: String): Boolean =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

/**
 * Runs [block] as a screen does, in a coroutine on the main thread, and waits for it with the main
 * looper running: a DataStore write queued first by an app coroutine on the main thread runs its
 * transform there, so blocking the main thread (runBlocking) would stall a later write for good.
 */
fun <T> ComposeTestRule.onMain(block: suspend () -> T): Result<T> {
    var result: Result<T>? = null
    MainScope().launch { result = runCatching { block() } }
    awaitCondition { result != null }
    return result!!
}

/** Waits for a condition that other threads settle (stores, network), idling the main looper between checks. */
fun ComposeTestRule.awaitCondition(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        Thread.sleep(50)
    }
}

/**
 * The replacement server (stubs/server), one per test JVM, on an ephemeral port of 127.0.0.1; the
 * app is pointed at it through NetworkConfig's system property before the activity starts.
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer().start().also {
            System.setProperty(NetworkConfig.SERVER_URL_PROPERTY, it.baseUrl)
            trust(it.predictions.cos.certificate.certificate)
        }
    }

    /** The JVM's default trust store, as the app's OkHttp client reads it, with the stand-in's certificate. */
    private fun trust(cert: java.security.cert.X509Certificate) {
        val store = java.security.KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub-cos", cert) }
        val file = java.io.File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "stub".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "stub")
    }
}

/** Put before the compose rule (order = 0), so the server is up before MainActivity starts. */
class StubServerRule : TestWatcher() {
    val server: StubServer get() = TestServer.server
    override fun starting(description: Description) { TestServer.server }
}

/**
 * The effect dispatcher the app has on a device: a coroutine a screen starts (rememberCoroutineScope,
 * LaunchedEffect) resumes on the main thread after its network call, as with AndroidUiDispatcher;
 * delays run on the test clock. Compose's default test dispatcher (unconfined) would resume it on
 * the network thread, where navigation fails. Use: createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher()).
 */
@Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
class MainThreadTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()
    private val queued = StandardTestDispatcher(scheduler)
    override fun isDispatchNeeded(context: CoroutineContext) = Looper.myLooper() != Looper.getMainLooper()
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (isDispatchNeeded(context)) Handler(Looper.getMainLooper()).post(block) else queued.dispatch(context, block)
    }
}

/** Passes the privacy dialog when it shows (first launch in this JVM) and waits for the main shell. */
fun ComposeTestRule.enterApp() {
    awaitCondition(20_000) { !hasNoText("同意并继续") || !hasNoText("我的") }
    if (!hasNoText("同意并继续")) clickText("同意并继续")
    awaitText("我的")
}

/** An account on the stand-in server, signed in through the app's AuthRepository (setup, not the job under test). */
fun StubServer.signIn(phone: String, nickname: String = "用户" + phone.takeLast(4)): Account {
    val account = auth.byPhone(phone) ?: auth.newUser(phone, nickname).also { auth.setPassword(it, "Snap#2025ok") }
    runBlocking { AuthRepository.login(phone, "Snap#2025ok") }
    return account
}

/** Answers the image picker the page has just started with a small PNG written in the app's cache. */
fun ComposeTestRule.answerImagePicker(activity: Activity, name: String = "pick.png") {
    val shadow = shadowOf(activity)
    val started = checkNotNull(shadow.nextStartedActivityForResult) { "no picker was started" }
    val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    val file = File(activity.cacheDir, name).apply { writeBytes(Base64.getDecoder().decode(png)) }
    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    waitForIdle()
}

/** The text of the last toast shown. */
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
