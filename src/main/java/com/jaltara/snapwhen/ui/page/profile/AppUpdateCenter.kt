/*
 * Lazily creates one AppUpdateController bound to the application context and a long-lived
 * Main-dispatcher scope, so every caller shares the same update state and download.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 应用级的更新控制器单例。
 *
 * 持有协程作用域，确保下载过程中跳转页面、甚至 ViewModel 销毁，更新流程也不会中断。
 */
object AppUpdateCenter {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    private var instance: AppUpdateController? = null

    fun get(context: Context): AppUpdateController {
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside the lock stops two threads from both creating one.
        return instance ?: synchronized(this) {
            instance ?: AppUpdateController(context.applicationContext, scope).also {
                instance = it
            }
        }
    }
}
