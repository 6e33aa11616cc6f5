package com.jaltara.snapwhen

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

/** Waits until a node shows [text] (substring), then returns it. */
fun ComposeTestRule.awaitText(text: String, timeoutMs: Long = 10_000) =
    also { waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() } }
        .onAllNodesWithText(text, substring = true)[0]

fun ComposeTestRule.clickText(text: String, timeoutMs: Long = 10_000) {
    awaitText(text, timeoutMs).performClick()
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
