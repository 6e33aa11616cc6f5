/*
 * Gates the app behind privacy consent. A spinner shows while the saved consent is read, then
 * either the navigation host with its update dialog or the consent flow appears. The consent flow
 * is a dialog, a rejection screen, or a terms or privacy page opened from the dialog's links. The
 * three local states agreed, rejected and legalDoc drive which screen is shown. Agreeing sets
 * agreed to true at once, which swaps the UI to the main app.
 */
package com.jaltara.snapwhen.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.jaltara.snapwhen.data.local.PrivacyConsentStore
import com.jaltara.snapwhen.ui.nav.SnapwhenNavHost
import com.jaltara.snapwhen.ui.page.profile.AppUpdateCenter
import com.jaltara.snapwhen.ui.page.profile.AppUpdateDialog
import com.jaltara.snapwhen.ui.page.legal.PrivacyPolicyPage
import com.jaltara.snapwhen.ui.page.legal.TermsOfServicePage
import com.jaltara.snapwhen.ui.privacy.PrivacyConsentDialog
import com.jaltara.snapwhen.ui.privacy.PrivacyRejectedScreen
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import com.jaltara.snapwhen.ui.theme.ThemeMode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** MainActivity's content: the app root in the theme that the dark-mode setting picks. */
@Composable
fun SnapwhenApp() {
    // The theme mode is taken from SnapwhenAppState.darkModeEnabled each time this composable
    // runs.
    SnapwhenTheme(themeMode = ThemeMode.of(SnapwhenAppState.darkModeEnabled)) {
        SnapwhenAppRoot()
    }
}

/**
 * 应用总入口：
 * 1. 先确认是否已同意隐私政策，未同意时显示同意弹窗或拒绝页
 * 2. 同意后显示导航，并在启动后延迟检查更新
 */
@Composable
fun SnapwhenAppRoot() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // null = 仍在读取是否已同意
    var agreed by remember { mutableStateOf<Boolean?>(null) }
    // This is only read while agreed is not true, so it picks between the rejection screen and the
    // rest of the consent flow.
    var rejected by remember { mutableStateOf(false) }
    // "privacy" / "terms" while the consent dialog's link shows that document
    var legalDoc by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once when the root enters composition. A true consentedAtBoot
    // skips the store read; otherwise the stored answer decides, and false leads to the consent
    // flow.
    LaunchedEffect(Unit) {
        agreed = if (AppBootstrap.consentedAtBoot) true else PrivacyConsentStore.isAgreed()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        contentAlignment = Alignment.TopStart
    ) {
        // null shows the spinner, true shows the app, and false shows the consent flow.
        when (agreed) {
            null -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = colors.primary)
            }
            true -> {
                // Keyed on context, so the controller is fetched again only if the context
                // changes.
                val updateController = remember(context) { AppUpdateCenter.get(context) }
                // 延迟 1.5 秒后检查更新
                LaunchedEffect(Unit) {
                    // Nothing here sets agreed back from true, so this check runs once per
                    // composition of the root.
                    delay(1500)
                    updateController.checkOnLaunch()
                }
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    SnapwhenNavHost()
                    // Drawn after the nav host in the same Box, so the dialog sits on top of it.
                    AppUpdateDialog(updateController)
                }
            }
            else -> {
                if (rejected) {
                    // Its callback clears rejected, which brings the consent dialog back.
                    PrivacyRejectedScreen { rejected = false }
                } else if (legalDoc != null) {
                    // Back is intercepted only while a legal page is shown, and returns to the
                    // consent dialog.
                    BackHandler { legalDoc = null }
                    // Any value other than "terms" shows the privacy policy.
                    if (legalDoc == "terms") TermsOfServicePage() else PrivacyPolicyPage()
                } else {
                    // onAgree runs the bootstrap step synchronously and sets agreed without
                    // waiting for the stored write. onDisagree stores the refusal but leaves
                    // agreed false.
                    PrivacyConsentDialog(
                        onAgree = {
                            AppBootstrap.onPrivacyAgreed(context)
                            scope.launch { PrivacyConsentStore.agree() }
                            agreed = true
                        },
                        onDisagree = {
                            // 记录拒绝并落到拒绝页
                            scope.launch { PrivacyConsentStore.disagree() }
                            rejected = true
                        },
                        onOpenDetail = { doc -> legalDoc = doc },
                    )
                }
            }
        }
    }
}
