package com.jaltara.snapwhen

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.jaltara.snapwhen.data.net.NetworkConfig
import com.jaltara.snapwhen.stubserver.StubServer
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
import org.junit.rules.TestWatcher
import org.junit.runner.Description

/** Waits until a node shows [text] (substring), then returns it. */
fun ComposeTestRule.awaitText(text: String, timeoutMs: Long = 10_000) =
    also { waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() } }
        .onAllNodesWithText(text, substring = true)[0]

fun ComposeTestRule.clickText(text: String, timeoutMs: Long = 10_000) {
    awaitText(text, timeoutMs).performClick()
    waitForIdle()
}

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
