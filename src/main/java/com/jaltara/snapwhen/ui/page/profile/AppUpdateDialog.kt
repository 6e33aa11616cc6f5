/*
 * Shows an update dialog driven by the controller's state. The main composable takes the update
 * info from each state that carries it. It shows the version, an optional package size and a
 * scrollable changelog. It then chooses a row of actions for the current state. UpdateActions lays
 * out up to three optional label and callback pairs. Every action goes back through the controller
 * (startDownload, install, openDownloadPage, dismiss), and the dialog holds no state of its own.
 * Whether the user can close it depends on info.forceUpdate.
 */
package com.jaltara.snapwhen.ui.page.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jaltara.snapwhen.data.model.AppUpdateCheckResult
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 更新弹窗：由 [AppUpdateController.state] 驱动，Idle / Checking 时不显示。
 * 强制更新时不提供"以后再说"，返回键与点外部也不能关闭。
 */
@Composable
fun AppUpdateDialog(controller: AppUpdateController) {
    val state = controller.state
    // Only Available, Downloading, Ready and Failed carry info; any other state returns before
    // Dialog is composed, so nothing is shown.
    val info = when (state) {
        is AppUpdateUiState.Available -> state.info
        is AppUpdateUiState.Downloading -> state.info
        is AppUpdateUiState.Ready -> state.info
        is AppUpdateUiState.Failed -> state.info
        else -> return
    }
    val colors = AppTheme.colors
    // When forceUpdate is set, every close path is removed: back press, onDismissRequest and each
    // "later", "cancel" or "close" button below checks this flag.
    val cancellable = !info.forceUpdate
    // Clicking outside never closes the dialog. While downloading, onDismissRequest is ignored
    // even when cancellable, so the explicit cancel button is the only way out.
    Dialog(
        onDismissRequest = { if (cancellable && state !is AppUpdateUiState.Downloading) controller.dismiss() },
        properties = DialogProperties(
            dismissOnBackPress = cancellable,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The outer horizontal padding plus usePlatformDefaultWidth = false makes the card span
        // the screen width minus that inset, not the platform dialog width.
        Column(
            modifier = Modifier
                .padding(horizontal = AppDimensions.spacingXl)
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(AppDimensions.radius2xl))
                .padding(AppDimensions.spacingXl),
        ) {
            Text(
                text = "发现新版本 v${info.latestVersion}",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontLg,
                fontWeight = FontWeight.Bold,
            )
            // The size line appears only when fileSizeBytes is positive; zero or negative hides
            // it.
            if (info.fileSizeBytes > 0) {
                Text(
                    text = "安装包 ${formatSize(info.fileSizeBytes)}",
                    modifier = Modifier.padding(top = AppDimensions.spacingXs),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontSm,
                )
            }
            Spacer(Modifier.height(AppDimensions.spacingMd))
            // A blank changelog falls back to a default note. Long text scrolls inside a box
            // capped at 220dp so the action row stays reachable.
            Text(
                text = info.changelog.ifBlank { "修复问题，提升体验" },
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier
                    .heightIn(max = 220.dp)
                    .verticalScroll(rememberScrollState()),
            )
            Spacer(Modifier.height(AppDimensions.spacingLg))
            // In the final else branch the state can only be Available, because every other state
            // without info returned earlier.
            when (state) {
                is AppUpdateUiState.Downloading -> {
                    // Divides received by total only when total is positive and clamps the result
                    // to 0..1. For example, 3,000,000 of 12,000,000 bytes gives 0.25.
                    val fraction = if (state.total > 0) (state.received.toFloat() / state.total).coerceIn(0f, 1f) else 0f
                    LinearProgressIndicator(
                        progress = { fraction },
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.primary,
                        trackColor = colors.border,
                    )
                    // toInt truncates, so a fraction of 0.999 reads 99% rather than 100%.
                    Text(
                        text = "正在下载 ${(fraction * 100).toInt()}%",
                        modifier = Modifier.padding(top = AppDimensions.spacingSm),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                    )
                    // No install or retry is offered mid-download, and a forced update shows the
                    // progress alone with no buttons.
                    if (cancellable) {
                        UpdateActions(secondary = "取消下载" to { controller.dismiss() })
                    }
                }
                is AppUpdateUiState.Ready -> UpdateActions(
                    primary = "立即安装" to { controller.install(state) },
                    secondary = if (cancellable) "以后再说" to { controller.dismiss() } else null,
                )
                is AppUpdateUiState.Failed -> {
                    // The failure message sits above the actions; "retry" calls startDownload
                    // again with the same info.
                    Text(state.message, color = colors.danger, fontSize = AppDimensions.fontSm)
                    UpdateActions(
                        primary = "重新下载" to { controller.startDownload(info) },
                        secondary = "浏览器下载" to { controller.openDownloadPage(info) },
                        tertiary = if (cancellable) "关闭" to { controller.dismiss() } else null,
                    )
                }
                else -> UpdateActions(
                    primary = "立即更新" to { controller.startDownload(info) },
                    secondary = if (cancellable) "以后再说" to { controller.dismiss() } else null,
                    tertiary = "浏览器下载" to { controller.openDownloadPage(info) },
                )
            }
        }
    }
}

/**
 * Each slot is an optional label and callback pair, and null leaves that button out. The weighted
 * Spacer takes all spare width, so tertiary stays at the left edge while secondary and primary sit
 * at the right. Only primary is a filled button. Every button is given the minimum touch-target
 * height.
 */
@Composable
private fun UpdateActions(
    primary: Pair<String, () -> Unit>? = null,
    secondary: Pair<String, () -> Unit>? = null,
    tertiary: Pair<String, () -> Unit>? = null,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        tertiary?.let { (label, onClick) ->
            TextButton(onClick = onClick, modifier = Modifier.height(AppDimensions.minTouchTarget)) {
                Text(label, color = colors.textTertiary, fontSize = AppDimensions.fontSm)
            }
        }
        Spacer(Modifier.weight(1f))
        secondary?.let { (label, onClick) ->
            TextButton(onClick = onClick, modifier = Modifier.height(AppDimensions.minTouchTarget)) {
                Text(label, color = colors.textSecondary, fontSize = AppDimensions.fontBase)
            }
        }
        primary?.let { (label, onClick) ->
            Button(
                onClick = onClick,
                modifier = Modifier.height(AppDimensions.minTouchTarget),
                shape = RoundedCornerShape(AppDimensions.radiusXl),
                colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.textInverse),
            ) {
                Text(label, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Bold)
            }
        }
    }
}
