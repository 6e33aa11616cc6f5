/*
 * Runs the update flow as a Compose state machine. A check moves from Idle to Available or back to
 * Idle, startDownload moves to Downloading and then to Ready or Failed, and dismiss returns to
 * Idle. All work is launched on the injected scope, so it outlives the screen that started it.
 * Because a check only starts from Idle, an open Available, Failed or Ready state blocks new
 * checks until it is dismissed.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.BuildConfig
import com.jaltara.snapwhen.data.api.AppUpdateRepository
import com.jaltara.snapwhen.data.local.AppUpdatePromptStore
import com.jaltara.snapwhen.data.model.AppUpdateCheckResult
import com.jaltara.snapwhen.platform.update.AppUpdateManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 应用更新控制器。
 *
 * 提供检查更新、后台下载 APK、SHA-256 校验后拉起系统安装的完整流程，
 * 状态通过 Compose [state] 暴露，供更新弹窗实时渲染下载进度。
 *
 * 通过 [AppUpdateCenter] 以单例方式供全局复用：启动检查与手动检查共享同一控制器，
 * 下载任务挂在控制器作用域下，页面销毁不会取消正在进行的下载。
 */
class AppUpdateController internal constructor(
    val context: Context,
    private val scope: CoroutineScope
) {

    /** 当前更新流程状态，直接驱动更新弹窗 UI */
    var state by mutableStateOf<AppUpdateUiState>(AppUpdateUiState.Idle)
        private set

    /** 正在检查中标识，防止重复点击 */
    private var checking = false

    /**
     * The current download coroutine, kept so that a restart or dismiss can cancel it.
     */
    private var downloadJob: Job? = null

    /** 手动检查：失败/已是最新会 toast */
    fun check() = checkInternal(silent = false)

    /** 启动静默检查：仅检测到新版才弹窗，失败不打扰 */
    fun checkOnLaunch() = checkInternal(silent = true)

    private fun checkInternal(silent: Boolean) {
        // The flag is needed because a silent check never leaves Idle, so the state alone would
        // not block a second overlapping request.
        if (checking || state !is AppUpdateUiState.Idle) return
        checking = true
        scope.launch {
            if (!silent) state = AppUpdateUiState.Checking
            runCatching { AppUpdateRepository.checkUpdate(versionCode = BuildConfig.VERSION_CODE) }
                .onSuccess { info ->
                    if (!info.hasUpdate) {
                        state = AppUpdateUiState.Idle
                        if (!silent) toast("当前已是最新版本")
                    } else {
                        // 软更新：自动检测同一个新版本弹一次即可，避免每次冷启动都骚扰
                        // 强更新不受限制，每次启动都弹
                        val promptable = !silent ||
                                info.forceUpdate ||
                                AppUpdatePromptStore.shouldAutoPrompt(info.latestVersionCode)
                        // For example, a silent check that finds a soft update for a version
                        // already auto-prompted settles back to Idle without showing anything.
                        if (!promptable) {
                            state = AppUpdateUiState.Idle
                        } else {
                            // Only silent soft-update prompts are recorded, so manual checks and
                            // forced updates do not use up the one-time automatic prompt.
                            if (silent && !info.forceUpdate) {
                                AppUpdatePromptStore.markAutoPrompted(info.latestVersionCode)
                            }
                            state = AppUpdateUiState.Available(info)
                        }
                    }
                }
                .onFailure {
                    state = AppUpdateUiState.Idle
                    if (!silent) toast("检查更新失败，请稍后再试")
                }
            // This is cleared only after a result has been applied, so a new check cannot start
            // while the request is still in flight.
            checking = false
        }
    }

    /** 开始下载并进入"下载中"状态 */
    fun startDownload(info: AppUpdateCheckResult) {
        // With no direct APK link, the flow hands off to the download page instead, and the state
        // stays as it was.
        if (info.downloadUrl.isBlank()) {
            openDownloadPage(info)
            return
        }
        // Only one download may write the state; the cancelled job rethrows its cancellation, so
        // it does not overwrite the new job's state with Failed.
        downloadJob?.cancel()
        downloadJob = scope.launch {
            state = AppUpdateUiState.Downloading(info, 0L, info.fileSizeBytes)
            runCatching {
                AppUpdateManager.downloadApk(
                    context = context,
                    url = info.downloadUrl,
                    versionCode = info.latestVersionCode,
                    fallbackTotalSize = info.fileSizeBytes
                ) { downloaded, total ->
                    // 仅在仍处于下载中时更新进度，避免覆盖已关闭或已结束的状态
                    if (state is AppUpdateUiState.Downloading) {
                        state = AppUpdateUiState.Downloading(info, downloaded, total)
                    }
                }
            }.onSuccess { apk ->
                // SHA-256 校验：防下载损坏/被篡改，校验不上绝不安装
                val expectedSha = info.sha256.trim().lowercase()
                // A blank checksum skips verification and goes straight to Ready. Otherwise the
                // expected value is trimmed and lowercased before it is compared.
                if (expectedSha.isNotEmpty() &&
                    AppUpdateManager.sha256Of(apk) != expectedSha
                ) {
                    apk.delete()
                    state = AppUpdateUiState.Failed(info, "安装包校验失败，已删除异常文件")
                } else {
                    state = AppUpdateUiState.Ready(info, apk)
                }
            }.onFailure { t ->
                if (t is CancellationException) throw t
                // This is reached only for errors other than cancellation, and it falls back to a
                // fixed reason when the exception has no message.
                state = AppUpdateUiState.Failed(info, "下载失败：${t.message ?: "网络异常"}")
            }
        }
    }

    /** 拉起系统安装器；若未授权安装权限则跳转设置页 */
    fun install(ready: AppUpdateUiState.Ready) {
        // The state stays Ready in both branches, so install can be called again after the
        // permission is granted.
        if (AppUpdateManager.canInstall(context)) {
            AppUpdateManager.installApk(context, ready.apk)
        } else {
            AppUpdateManager.openInstallPermissionSettings(context)
        }
    }

    /** 改为手动下载 APK：跳转下载页（优先显式页面，回落直链） */
    fun openDownloadPage(info: AppUpdateCheckResult) {
        // This prefers the page URL and falls back to the direct link. If both are blank, nothing
        // happens.
        val target = info.downloadPageUrl.ifBlank { info.downloadUrl }
        if (target.isNotBlank()) {
            AppUpdateManager.openDownloadPage(context, target)
        }
    }

    /**
     * In this class, dismiss is the only way out of Available, Failed or Ready, and it also stops
     * any running download.
     */
    fun dismiss() {
        downloadJob?.cancel()
        downloadJob = null
        state = AppUpdateUiState.Idle
    }

    private fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
