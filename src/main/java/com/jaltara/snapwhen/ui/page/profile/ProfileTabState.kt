/*
 * Holds the profile tab's Compose-observable state and fills it from the repositories. load()
 * reads the local avatar path and the profile, then runs four secondary fetches at once. A failed
 * fetch is swallowed, so that field keeps its previous value. onLogout runs on the injected scope.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.NoticeRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.ArchiveStats
import com.jaltara.snapwhen.data.model.NoticeStats
import com.jaltara.snapwhen.data.model.PredictionRecord
import com.jaltara.snapwhen.data.model.UserProfile
import com.jaltara.snapwhen.data.model.UserStats
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * 个人中心页状态 —— 拉取用户资料、统计、最近预测等。
 *
 * 核心 profile 先加载，次要数据并行加载后补填，全部完成后 dismiss loading。
 */
class ProfileTabState(
    private val scope: CoroutineScope,
    private val context: Context,
) {
    var profile by mutableStateOf<UserProfile?>(null)
    var stats by mutableStateOf<UserStats?>(null)
    var archiveStats by mutableStateOf<ArchiveStats?>(null)
    var noticeStats by mutableStateOf<NoticeStats?>(null)
    var recentPredictions by mutableStateOf<List<PredictionRecord>>(emptyList())
    /** 本地头像文件路径 */
    var localAvatar by mutableStateOf("")
    var isLoading by mutableStateOf(true)

    suspend fun load() {
        isLoading = true
        // A failed lookup gives an empty path rather than throwing out of load().
        localAvatar = runCatching { UserRepository.getLocalAvatarPath(context) }.getOrDefault("")
        // 先拿 profile，失败时保留原值
        runCatching { UserRepository.getProfile() }.onSuccess { profile = it }
        // 次要数据并行加载，单个失败不影响其他
        loadSecondary()
        // This is reached only after all four secondary fetches finish, because coroutineScope
        // suspends until its children complete.
        isLoading = false
    }

    private suspend fun loadSecondary() {
        // Each launch catches its own failure, so one failed request does not cancel its siblings.
        coroutineScope {
            launch { runCatching { UserRepository.getStats() }.onSuccess { stats = it } }
            launch { runCatching { UserRepository.getArchiveStats() }.onSuccess { archiveStats = it } }
            launch { runCatching { NoticeRepository.getStats() }.onSuccess { noticeStats = it } }
            launch {
                runCatching { UserRepository.getPredictions(1, 3) }
                    .onSuccess { recentPredictions = it.records }
            }
        }
    }

    /**
     * Uses the nickname's first character, uppercased ("alice" gives "A"). If there is no
     * nickname, it uses the phone's first character. Otherwise it uses "S".
     */
    fun avatarChar(): String {
        val nick = profile?.nickname.orEmpty()
        if (nick.isNotEmpty()) return nick.take(1).uppercase()
        val phone = profile?.phone.orEmpty()
        if (phone.isNotEmpty()) return phone.take(1)
        return "S"
    }

    /**
     * Rounds successRate to two decimals before adding "%". For example, 85.678 becomes 8568, then
     * 85.68, then "85.68%". A null value gives "--".
     */
    fun photoRateText(): String =
        archiveStats?.successRate?.let { "${((it * 100).roundToInt() / 100.0)}%" } ?: "--"

    /** 安全退出 */
    fun onLogout() {
        scope.launch {
            runCatching { AuthRepository.logout() }
            // Navigation happens even when logout fails, since runCatching absorbs the error.
            AppNav.clearToLogin()
        }
    }
}
