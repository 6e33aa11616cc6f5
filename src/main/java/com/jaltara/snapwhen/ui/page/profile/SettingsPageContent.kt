/*
 * Renders the profile settings list from State values the caller owns, and saves each toggle
 * through SettingsStore in a coroutine launched on the given scope. The switches only display
 * those State values, so a row changes only when the caller updates its State.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.ui.theme.applyColorMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SettingsPageContent(
    scope: CoroutineScope,
    context: Context,
    darkMode: State<Boolean>,
    messageNotify: State<Boolean>,
    sunsetNotify: State<Boolean>,
    threshold: State<Int>,
    shareQr: State<Boolean>
) {
    SettingsSwitchRow(
        "🌙", "深色模式", "关闭后固定为浅色，不跟随系统", darkMode.value,
    ) { enabled ->
        scope.launch {
            SettingsStore.setDarkModeEnabled(enabled)
            // Runs after the save finishes in the same coroutine, so the theme change follows the
            // stored value.
            applyColorMode(enabled)
        }
    }
    GroupDivider()
    // Permission is checked on each composition, so the subtitle follows the current grant.
    val notifySubtitle = if (hasNotificationPermission(context)) "接收站内信与系统消息提醒"
    else "系统通知权限未开启，点击可去授权"
    SettingsSwitchRow(
        "🔔", "消息通知", notifySubtitle, messageNotify.value,
    ) { enabled ->
        scope.launch { SettingsStore.setMessageNotifyEnabled(enabled) }
        // The preference is saved even without permission; the toast only prompts the user and
        // appears at once, without waiting for the save.
        if (enabled && !hasNotificationPermission(context)) {
            Toast.makeText(context, "请在系统设置中允许 SnapWhen 发送通知", Toast.LENGTH_SHORT).show()
        }
    }
    GroupDivider()
    SettingsSwitchRow(
        "🌅", "高评分日落提醒", "预测分数达到阈值时提醒", sunsetNotify.value,
    ) { enabled ->
        scope.launch { SettingsStore.setSunsetNotifyEnabled(enabled) }
    }
    // While alerts are off the threshold row is hidden, but the stored threshold is left
    // untouched.
    if (sunsetNotify.value) {
        ThresholdRow(threshold.value) { value ->
            scope.launch { SettingsStore.setSunsetNotifyThreshold(value) }
        }
    }
    GroupDivider()
    SettingsSwitchRow(
        "📷", "分享图展示下载二维码", "关闭后分享海报不显示二维码", shareQr.value,
    ) { enabled ->
        scope.launch { SettingsStore.setShareQrEnabled(enabled) }
    }
}
