/*
 * Wraps a NavController that is attached later, so until attach runs, or after detach, each
 * navigate and navigateUp call is skipped by the null-safe controller, while home and clearToLogin
 * still update SnapwhenAppState. Routes are built from a URL's last path segment plus an optional
 * string map, JSON-encoded and then URL-encoded under ARG_NAME, which AppArgs decodes. push and
 * replace send the Main route to home, and replace also pops the current entry when it moves to a
 * different destination.
 */
package com.jaltara.snapwhen.ui.nav

import android.net.Uri
import androidx.navigation.NavController
import com.jaltara.snapwhen.app.SnapwhenAppState
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 应用导航门面 —— 以 URL 形式的路由名映射到 androidx.navigation。
 * 控制器延迟绑定（[attach]/[detach]），全局单例可从非 Composable 调用。
 *
 *  - [replace] 进入目的地：若当前不在该目的地，则弹出当前栈项，并单例化。
 *  - [home] 进入 Main：清栈到 Main 根 + 单例化 + 按需切底栏 + 触发刷新。
 *  - [push] 单例化入栈，不清栈。
 */
object AppNav {

    /**
     * Volatile, so a controller attached on one thread is visible to calls made from another.
     */
    @Volatile
    private var controller: NavController? = null
    private val json = Json { ignoreUnknownKeys = true }
    private val mapSerializer = MapSerializer(String.serializer(), String.serializer())

    /** 绑定/解绑导航控制器。 */
    fun attach(navController: NavController) { controller = navController }
    fun detach() { controller = null }

    /** URL → 路由名：取最后一个 '/' 之后的部分。 */
    fun toName(url: String): String {
        val idx = url.lastIndexOf('/')
        // "pages/SpotDetail" gives "SpotDetail"; a URL ending in '/' gives an empty name.
        return if (idx >= 0) url.substring(idx + 1) else url
    }

    /** 组装带 args 的路由：无参返回纯路由名，否则 `name?args=<urlEncoded json>`。 */
    fun buildRoute(route: String, params: Map<String, String>?): String {
        if (params.isNullOrEmpty()) return route
        // Params {id=7} on SpotDetail give SpotDetail?args= followed by the URL-encoded JSON
        // {"id":"7"}.
        return route + "?" + AppNav.ARG_NAME + "=" + Uri.encode(json.encodeToString(mapSerializer, params))
    }

    /** 路由对应的 NavHost 路由 pattern（含 optional args 占位）。 */
    fun patternOf(route: String): String = route + "?" + ARG_NAME + "={" + ARG_NAME + "}"

    fun push(url: String, params: Map<String, String>? = null) {
        if (url == "pages/Index" || url == Routes.MAIN) {
            // A missing or non-numeric tab calls home() and leaves the current tab unchanged.
            val tab = params?.get("tab")?.toIntOrNull()
            if (tab != null) home(tab) else home()
            return
        }
        val route = toName(url)
        controller?.navigate(buildRoute(route, params)) {
            // 单例化，不清栈。同一目的地不重复入栈。
            launchSingleTop = true
        }
    }

    fun replace(url: String, params: Map<String, String>? = null) {
        if (url == "pages/Index" || url == Routes.MAIN) {
            home()
            return
        }
        val route = toName(url)
        val target = buildRoute(route, params)
        controller?.navigate(target) {
            launchSingleTop = true
            // 若当前不在目标目的地，则弹出当前栈项(含其自身)；
            // 否则（已在该页）单例化即可。
            if (controller?.currentDestination?.route != patternOf(route)) {
                // Pops the current entry inclusively so the target takes its place; without a
                // current entry the id falls back to 0.
                popUpTo(controller?.currentBackStackEntry?.destination?.id ?: 0) {
                    inclusive = true
                }
            }
        }
    }

    fun pop() { controller?.navigateUp() }

    /** 进入 Main 根：清栈到 Main + 单例化 + 切底栏 + 触发刷新。tab 依传参决定。 */
    fun home(tab: Int? = null) {
        controller?.navigate(Routes.MAIN) {
            popUpTo(Routes.MAIN) { inclusive = true }
            launchSingleTop = true
        }
        // Runs after the navigate call, even when no controller is attached.
        if (tab != null) SnapwhenAppState.currentTab = tab
        SnapwhenAppState.triggerHomeRefresh()
    }

    /** 退出登录：复位底栏 + 清全部栈重置到 Login。 */
    fun clearToLogin() {
        SnapwhenAppState.currentTab = TabIndex.HOME
        controller?.navigate(Routes.LOGIN) {
            popUpTo(0) { inclusive = true }
            launchSingleTop = true
        }
    }

    /** navigation arguments 的 bundle key。 */
    const val ARG_NAME = "args"
}
