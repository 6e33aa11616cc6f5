/*
 * Runs app startup in two phases: a blocking read of privacy consent and dark mode before the
 * first frame, then background setup on an IO scope that sets the ready flag when it finishes. SDK
 * setup runs only after consent, either at boot when consent was already stored or later through
 * onPrivacyAgreed. initBeforeFirstFrame must run first, since it is what sets consentedAtBoot.
 */
package com.jaltara.snapwhen.app

import android.app.Application
import android.content.Context
import com.jaltara.snapwhen.BuildConfig
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.local.AppUpdatePromptStore
import com.jaltara.snapwhen.data.local.CacheManager
import com.jaltara.snapwhen.data.local.DeviceIdUtil
import com.jaltara.snapwhen.data.local.PrivacyConsentStore
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.platform.map.AmapSupport
import com.jaltara.snapwhen.platform.oaid.OaidUtil
import com.jaltara.snapwhen.ui.theme.applyColorMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object AppBootstrap {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set to true only at the end of start's coroutine and never set back to false.
     */
    private val _ready = MutableStateFlow(false)
    val ready = _ready.asStateFlow()

    /**
     * Volatile so that a write on one thread is visible to readers on other threads.
     */
    @Volatile
    var consentedAtBoot: Boolean = false
        private set

    fun isReady(): Boolean = _ready.value

    /** 最早期初始化：在首帧前同步读取隐私同意状态与深色模式设置 */
    fun initBeforeFirstFrame(app: Application) {
        PrivacyConsentStore.init(app)
        SettingsStore.init(app)
        AppUpdatePromptStore.init(app)

        // runBlocking holds the calling thread until both stored values are read, so the theme is
        // known before anything draws.
        val (consented, darkMode) = runBlocking {
            PrivacyConsentStore.isAgreed() to SettingsStore.isDarkModeEnabled()
        }
        consentedAtBoot = consented

        SnapwhenAppState.darkModeEnabled = darkMode
        applyColorMode(darkMode)
    }

    fun start(app: Application) {
        scope.launch {
            SettingsStore.init(app)
            SnapwhenAppState.init(app)
            DeviceIdUtil.init(app)
            TokenManager.init(app)
            CacheManager.clearExpired(app)
            // Reached only if every step above returns normally; if one throws, _ready stays
            // false.
            _ready.value = true
        }
    }

    fun onPrivacyAgreed(context: Context) {
        consentedAtBoot = true
        initSdkAfterConsent(context)
    }

    fun initSdkAfterConsent(context: Context) {
        scope.launch {
            ApiClient.enableLogging = BuildConfig.DEBUG
            // Each runCatching contains its own failure, so later SDK inits still run, and any
            // exception is dropped.
            runCatching { AuthRepository.init() }
            runCatching { OaidUtil.init(context) }
            runCatching { AmapSupport.initCompliance(context, true) }
        }
    }
}
