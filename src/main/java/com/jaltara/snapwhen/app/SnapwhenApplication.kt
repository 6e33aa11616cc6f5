/*
 * Application entry point that stores itself as a singleton and runs the two-phase bootstrap.
 */
package com.jaltara.snapwhen.app

import android.app.Application

class SnapwhenApplication : Application() {

    companion object {
        lateinit var instance: SnapwhenApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppBootstrap.initBeforeFirstFrame(this)
        AppBootstrap.start(this)

        // consentedAtBoot was set synchronously just above, so this reflects the consent stored
        // before launch.
        if (AppBootstrap.consentedAtBoot) {
            AppBootstrap.initSdkAfterConsent(this)
        }
    }
}
