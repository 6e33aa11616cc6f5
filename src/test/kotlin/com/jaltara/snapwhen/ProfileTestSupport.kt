package com.jaltara.snapwhen

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import com.jaltara.snapwhen.stubserver.StubServer
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.nav.TabIndex
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher

/** The route the app's NavController shows (without its args pattern). */
fun currentRoute(): String? {
    val field = AppNav::class.java.getDeclaredField("controller").apply { isAccessible = true }
    return (field.get(AppNav) as NavController?)?.currentDestination?.route?.substringBefore('?')
}

/** Clicks the node whose text is exactly [text], scrolling it into view first when it sits in a scrolling column. */
fun ComposeTestRule.tapExact(text: String) {
    awaitCondition { !hasNoText(text) }
    val node = onNodeWithText(text)
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/** A new account signed in as the Login screen does it (on Login: sign in, then home on the given tab). */
fun ComposeTestRule.signIn(server: StubServer, phone: String, nickname: String, tab: Int = TabIndex.PROFILE) {
    open(Routes.LOGIN)
    server.signIn(phone, nickname)
    runOnUiThread { AppNav.home(tab) }
    waitForIdle()
}

/**
 * The effect dispatcher a device has: a coroutine a page starts resumes on the main thread after its
 * network call (Compose's default test dispatcher is unconfined and would resume it on the network
 * thread, where navigation fails). Tasks queue on the test scheduler, so delays follow the test clock
 * and the test's end still drains them; the main looper runs what is due.
 * Use: createAndroidComposeRule<MainActivity>(MainLooperDispatcher()).
 */
@Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
class MainLooperDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()
    private val main = Handler(Looper.getMainLooper())
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.registerEvent(this, 0, block, context) { false }
        main.post { scheduler.runCurrent() }
    }
}
