package com.jaltara.snapwhen

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import com.jaltara.snapwhen.stubserver.StubServer
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.nav.TabIndex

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
