/*
 * Detects which of the navigation apps in NavAppConfig.CANDIDATES are present on the device,
 * stores the chosen default app id through SettingsStore, and opens a destination by filling the
 * app's URI template and starting an ACTION_VIEW intent. resolveDefaultApp ties these together: it
 * reads the saved id, reruns detection, and clears the id when that app is no longer found, so
 * callers get null and can fall back to a chooser. Detection and launch catch every exception and
 * report false instead of throwing.
 */
package com.jaltara.snapwhen.data.api

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.platform.nav.NavAppCandidate
import com.jaltara.snapwhen.platform.nav.NavAppConfig
import kotlinx.coroutines.flow.first

/**
 * 导航 App 仓库接口。
 * 管理默认导航 App 配置（detectInstalledApps / launchNavigation / buildUri）。
 * 有包名时直接 getPackageInfo（按包名），无包名走启发式 VIEW Intent。
 */
object NavAppRepository {
    private const val TAG = "NavAppRepository"

    /**
     * 检测已安装导航 App（纯本地，无网络）。
     * - 有包名：直接 PackageManager.getPackageInfo 按名查询
     * - 无包名：ACTION_VIEW 启发式 Intent + resolveActivity
     */
    fun detectInstalledApps(context: Context): NavAppDetectResult {
        val pm = context.packageManager
        // The filter keeps the order of CANDIDATES, and count is always the size of that list.
        val installed = NavAppConfig.CANDIDATES.filter { candidate ->
            isInstalled(pm, candidate)
        }
        return NavAppDetectResult(
            installed = installed,
            count = installed.size
        )
    }

    /**
     * 检测单个候选项是否已安装。
     * - 有包名：按名查询（getPackageInfo）。
     * - 无包名：启发式 VIEW Intent（detectLink）。
     */
    private fun isInstalled(pm: PackageManager, candidate: NavAppCandidate): Boolean {
        val pkg = candidate.androidPackage
        // An empty package name counts as no package, so such candidates are checked through their
        // detectLink instead.
        return if (!pkg.isNullOrEmpty()) {
            try {
                // The returned info is unused. Only whether the lookup throws matters, and a throw
                // means the app is not installed.
                pm.getPackageInfo(pkg, 0)
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            } catch (_: Exception) {
                false
            }
        } else {
            try {
                // A null from resolveActivity means no activity accepts this link, so the
                // candidate counts as not installed.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(candidate.detectLink))
                // 加 MATCH_DEFAULT_ONLY 标志，只匹配可处理默认 VIEW 的入口
                pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
            } catch (_: Exception) {
                false
            }
        }
    }

    // ====== 默认导航 App SP 操作 ======

    suspend fun getDefaultAppId(): String = SettingsStore.defaultNavAppId.first()

    suspend fun setDefaultApp(appId: String) {
        SettingsStore.setDefaultNavAppId(appId)
    }

    suspend fun clearDefaultApp() {
        // An empty string marks "no default", which is the value resolveDefaultApp checks with
        // isEmpty.
        SettingsStore.setDefaultNavAppId("")
    }

    // ====== 导航触发 ======

    /**
     * 用指定导航 App 打开目的地。
     * 拼 URL → startActivity ACTION_VIEW。
     * @return true=成功，false=App 不存在或启动异常
     */
    fun launchNavigation(context: Context, app: NavAppCandidate, lat: Double, lon: Double, name: String): Boolean {
        val uri = buildUri(app.uriTemplate, lat, lon, name)
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
                // NEW_TASK lets the launch work when the context passed in is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * 拼装导航 URI，name 经 Uri.encode 编码。
     */
    fun buildUri(template: String, lat: Double, lon: Double, name: String): String {
        // Only the name is encoded; lat and lon use Double.toString. For example, the template
        // "geo:{lat},{lon}?q={name}" with 31.2, 121.5 and "A B" gives "geo:31.2,121.5?q=A%20B".
        val encodedName = Uri.encode(name)
        return template
            .replace("{lat}", lat.toString())
            .replace("{lon}", lon.toString())
            .replace("{name}", encodedName)
    }

    /**
     * 解析默认导航 App（key + 已检测列表）。
     * 若已保存 key 且该 App 已装 → 返回；否则清除无效默认值，返回 null。
     */
    suspend fun resolveDefaultApp(context: Context): NavAppCandidate? {
        val savedId = getDefaultAppId()
        // With no saved default, the package scan is skipped entirely.
        if (savedId.isEmpty()) return null
        val detectResult = detectInstalledApps(context)
        val found = detectResult.installed.find { it.appId == savedId }
        if (found == null) {
            clearDefaultApp() // App 已删 → 清除无效默认值，回退选择器
        }
        return found
    }
}
