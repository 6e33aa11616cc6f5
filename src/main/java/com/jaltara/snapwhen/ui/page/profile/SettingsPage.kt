package com.jaltara.snapwhen.ui.page.profile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.jaltara.snapwhen.data.api.NavAppRepository
import com.jaltara.snapwhen.data.local.CacheManager
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.ui.component.NavAppPickerSheet
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

@Composable
fun SettingsPage() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These initial values are what the first frame shows until the store emits its stored value.
    val darkMode by SettingsStore.darkModeEnabled.collectAsState(initial = false)
    val messageNotify by SettingsStore.messageNotifyEnabled.collectAsState(initial = true)
    val sunsetNotify by SettingsStore.sunsetNotifyEnabled.collectAsState(initial = true)
    val threshold by SettingsStore.sunsetNotifyThreshold.collectAsState(initial = 70)
    val shareQr by SettingsStore.shareQrEnabled.collectAsState(initial = true)
    var defaultNavName by remember { mutableStateOf("") }
    var showNavPicker by remember { mutableStateOf(false) }
    var cacheSize by remember { mutableStateOf("") }

    // Runs once each time this page enters composition. A failure in either lookup falls back to a
    // placeholder instead of propagating.
    LaunchedEffect(Unit) {
        // A null app and a thrown exception both end as an empty name, which the navigation entry
        // then shows as "未设置".
        defaultNavName = runCatching { NavAppRepository.resolveDefaultApp(context)?.displayName.orEmpty() }.getOrDefault("")
        cacheSize = runCatching { formatSize(CacheManager.sizeOf(context)) }.getOrDefault("0 B")
    }

    ScaffoldBackground {
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().widthIn(max = AppDimensions.contentMaxWidth)) {
            TopBar("设置", { AppNav.pop() }, true, true)
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                SettingsGroup("账号与安全") {
                    SettingsEntry("👤", "编辑资料", "更新昵称、自我介绍", onClick = { AppNav.push("/profile/edit") })
                    GroupDivider()
                    SettingsEntry("🔑", "修改密码", onClick = { AppNav.push("/profile/change-password") })
                    GroupDivider()
                    SettingsEntry("🔒", "隐私设置", onClick = { AppNav.push("/profile/privacy") })
                    GroupDivider()
                    SettingsEntry("🧩", "第三方授权", onClick = { AppNav.push("/profile/apps") })
                }
                SettingsGroup("显示与通知") {
                    SettingsSwitchRow("🌙", "深色模式", "跟随系统，切换可在外观页单独调整", darkMode) { enabled ->
                        scope.launch { SettingsStore.setDarkModeEnabled(enabled) }
                    }
                    GroupDivider()
                    SettingsSwitchRow("▣", "分享二维码", "关闭后分享页不展示二维码", shareQr) { enabled ->
                        scope.launch { SettingsStore.setShareQrEnabled(enabled) }
                    }
                    GroupDivider()
                    SettingsSwitchRow("💬", "消息通知", "接收聊天与系统消息提醒", messageNotify) { enabled ->
                        scope.launch {
                            // Turning the switch on without permission only shows a toast and
                            // writes nothing. Because `checked` comes from the store, the switch
                            // stays off. Turning it off is always written.
                            if (enabled && !hasNotificationPermission(context)) {
                                AppToast.show("请在系统设置中允许通知权限")
                            } else {
                                SettingsStore.setMessageNotifyEnabled(enabled)
                            }
                        }
                    }
                    GroupDivider()
                    // Same permission gate as the message switch. Here it guards the sunset flag.
                    SettingsSwitchRow("🌇", "胶片落日提醒", "距真正落日不足设定分数时推送", sunsetNotify) { enabled ->
                        scope.launch {
                            if (enabled && !hasNotificationPermission(context)) {
                                AppToast.show("请在系统设置中允许通知权限")
                            } else {
                                SettingsStore.setSunsetNotifyEnabled(enabled)
                            }
                        }
                    }
                    // The threshold chips are shown only while sunset alerts are enabled. The
                    // stored threshold is kept when the row is hidden.
                    if (sunsetNotify) ThresholdRow(threshold) { value -> scope.launch { SettingsStore.setSunsetNotifyThreshold(value) } }
                }
                SettingsGroup("导航") {
                    // When no app is set, the subtitle reads "未设置" and no trailing value is drawn,
                    // because `value` is empty. When an app is set, its name appears in both
                    // places.
                    SettingsEntry("🧭", "默认导航应用", defaultNavName.ifBlank { "未设置" }, value = defaultNavName, onClick = { showNavPicker = true })
                }
                SettingsGroup("存储") {
                    // Clearing and re-measuring run directly in the click handler, not in a
                    // coroutine. The label shows the re-measured size rather than a fixed zero.
                    SettingsEntry("🧹", "清理缓存", cacheSize, value = cacheSize, onClick = {
                        CacheManager.clear(context)
                        cacheSize = formatSize(CacheManager.sizeOf(context))
                        AppToast.show("缓存已清理")
                    })
                }
                SettingsGroup("偏好") {
                    SettingsEntry("🗺", "我的足迹", "匹配伙伴行程轨迹", onClick = { AppNav.push("/profile/footprints") })
                }
                SettingsGroup("协议与条款") {
                    SettingsEntry("📘", "评价系统说明", onClick = { TermsSheetState.show("评价系统说明", "回答次数会清零，但不会影响历史成长积分、等级、勋章与权益。") })
                    GroupDivider()
                    SettingsEntry("📋", "服务协议", onClick = { TermsSheetState.show("服务协议", "这里后续可以替换成正式服务协议内容。") })
                    GroupDivider()
                    SettingsEntry("🔐", "隐私政策", onClick = { TermsSheetState.show("隐私政策", "这里后续可以替换成正式隐私政策内容。") })
                    GroupDivider()
                    SettingsEntry("📄", "社区准则", onClick = { TermsSheetState.show("社区准则", "请保持真实善意，不涉及人身攻击、歧视、骚扰和违法内容。") })
                    GroupDivider()
                    SettingsEntry("ℹ", "关于影域", value = "v1.0.0", onClick = { AppToast.show("影域 v1.0.0") })
                }
                Spacer(Modifier.height(AppDimensions.spacingXl))
            }
        }
    }

    // Any pick closes the sheet. Only an "always use" pick is saved and updates the shown name.
    NavAppPickerSheet(showNavPicker, { showNavPicker = false }) { app, alwaysUse ->
        showNavPicker = false
        if (alwaysUse) scope.launch { saveDefaultNavApp(app, onSaved = { defaultNavName = it }) }
    }
}

@Composable
private fun SettingsGroup(title: String, content: @Composable () -> Unit) {
    val colors = AppTheme.colors
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(title, color = colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(bottom = AppDimensions.spacingXs))
        Column(modifier = Modifier.fillMaxWidth().background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))) {
            content()
        }
    }
}

@Composable
private fun GroupDivider() {
    // The 52dp start inset matches the indent of ThresholdRow, so dividers and chips line up past
    // the icon column.
    Box(modifier = Modifier.fillMaxWidth().padding(start = 52.dp).height(1.dp).background(AppTheme.colors.divider))
}

@Composable
private fun SettingsEntry(icon: String, title: String, subtitle: String = "", value: String = "", danger: Boolean = false, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Row(modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(AppDimensions.spacingMd), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(28.dp).background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd)), contentAlignment = Alignment.Center) {
            Text(icon, fontSize = 14.sp)
        }
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Text(title, color = if (danger) colors.danger else colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
            if (subtitle.isNotEmpty()) Text(subtitle, color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 2.dp))
        }
        if (value.isNotEmpty()) Text(value, color = colors.textTertiary, fontSize = AppDimensions.fontSm, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(end = AppDimensions.spacingXs))
        Text("›", color = colors.textTertiary, fontSize = AppDimensions.fontLg)
    }
}

@Composable
private fun SettingsSwitchRow(icon: String, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = AppTheme.colors
    // Tapping the row and tapping the Switch both call `onCheckedChange` with the inverted state,
    // so both go through the same permission check in the caller.
    Row(modifier = Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }.padding(AppDimensions.spacingMd), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(28.dp).background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd)), contentAlignment = Alignment.Center) {
            Text(icon, fontSize = 14.sp)
        }
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd, end = AppDimensions.spacingSm)) {
            Text(title, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
            if (subtitle.isNotEmpty()) Text(subtitle, color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 2.dp))
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun ThresholdRow(threshold: Int, onSelect: (Int) -> Unit) {
    val colors = AppTheme.colors
    Row(modifier = Modifier.fillMaxWidth().padding(start = 52.dp, end = AppDimensions.spacingMd, bottom = AppDimensions.spacingMd), horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
        Text("提醒分数阈值", color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.weight(1f))
        // The choices are fixed at 70, 80 and 85. A stored threshold outside this list highlights
        // no chip.
        listOf(70, 80, 85).forEach { value ->
            val selected = threshold == value
            Text(
                "$value 分",
                color = if (selected) colors.textInverse else colors.textSecondary,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.background(if (selected) colors.primary else colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull)).clickable { onSelect(value) }.padding(horizontal = 10.dp, vertical = 5.dp),
            )
        }
    }
}

/**
 * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older versions it
 * counts as granted.
 */
private fun hasNotificationPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

/**
 * Uses binary units with one decimal place. For example, 1536 gives "1.5 KB", 1048576 gives "1.0
 * MB" and 1023 gives "1023 B". `format` uses the default locale, so the decimal separator can be a
 * comma.
 */
private fun formatSize(bytes: Long): String = when {
    // Checked before the KB branch so that sizes of 1 MB and above are not shown in KB.
    bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1024.0 / 1024)
    bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}
