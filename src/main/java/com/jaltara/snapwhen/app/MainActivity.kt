/*
 * Hosts the Compose UI and keeps the splash screen up until AppBootstrap reports ready. It copies
 * any pending action extra or deep link from the launching intent, or from a later one, into
 * SnapwhenAppState.
 */
package com.jaltara.snapwhen.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : ComponentActivity() {
    companion object {
        const val EXTRA_PENDING_ACTION = "pendingAction"
        const val ACTION_ADD_CALENDAR = "ADD_CALENDAR"
        const val ACTION_ADD_TODO = "ADD_TODO"
        const val ACTION_OPEN_DETAIL = "OPEN_DETAIL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        val splash = installSplashScreen()
        // The condition is checked again while the splash is shown, so it stays up until start
        // finishes.
        splash.setKeepOnScreenCondition { !AppBootstrap.isReady() }

        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        handleIntent(intent)

        setContent {
            SnapwhenApp()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // If the extra is absent, the earlier pendingAction is left as it was rather than cleared.
        intent.getStringExtra(EXTRA_PENDING_ACTION)?.let { action ->
            SnapwhenAppState.pendingAction = action
        }
        // 记录拉起时携带的 Deep Link
        intent.data?.let { uri ->
            SnapwhenAppState.pendingDeepLink = uri.toString()
        }
    }
}
