package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private var homeStateSingleton: HomeState? = null
/**
 * SupervisorJob keeps one failed child from cancelling the others.
 */
private val homeStateScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/**
 * 进程内单实例 [HomeState]：首次组合时创建并缓存，之后复用同一实例。
 */
@Composable
fun rememberHomeState(): HomeState {
    return remember {
        // The top-level field shares one instance across compositions.
        homeStateSingleton ?: HomeState(homeStateScope).also { homeStateSingleton = it }
    }
}
