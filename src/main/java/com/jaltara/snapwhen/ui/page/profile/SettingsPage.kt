/*
 * Builds a scrollable settings screen out of titled card groups of tappable rows. SettingsPage
 * collects several SettingsStore flows into Compose state, each with a fallback initial value. It
 * then loads the default navigation app's name and a formatted cache size once, and passes these
 * state holders down to the group contents. SettingsEntry, SettingsSwitchRow and ThresholdRow
 * share one row layout: a 28 dp icon box, a weighted text column and a trailing element. The
 * navigation picker sheet sits outside the scaffold and opens through a boolean state that is
 * handed to DefaultNavEntry.
 */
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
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
import com.jaltara.snapwhen.BuildConfig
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
    // Each initial value is shown until its flow first emits, so a stored threshold of 85 briefly
    // displays as 70 on the first frame.
    val darkMode = SettingsStore.darkModeEnabled.collectAsState(initial = false)
    val messageNotify = SettingsStore.messageNotifyEnabled.collectAsState(initial = true)
    val sunsetNotify = SettingsStore.sunsetNotifyEnabled.collectAsState(initial = true)
    val threshold = SettingsStore.sunsetNotifyThreshold.collectAsState(initial = 70)
    val shareQr = SettingsStore.shareQrEnabled.collectAsState(initial = true)
    // These holders are passed on as MutableState objects, not plain values, so child composables
    // and the picker callback can write to them directly.
    val defaultNavName = remember { mutableStateOf("") }
    val showNavPicker = remember { mutableStateOf(false) }
    val cacheSize = remember { mutableStateOf("") }

    // Keyed on Unit, this runs once each time the page enters composition. Each lookup is wrapped
    // in runCatching, so a thrown exception leaves a fallback instead of crashing: an empty name,
    // or "0 B" for the size. A null default app also ends up as an empty string through orEmpty.
    LaunchedEffect(Unit) {
        defaultNavName.value = runCatching { NavAppRepository.resolveDefaultApp(context)?.displayName.orEmpty() }.getOrDefault("")
        cacheSize.value = runCatching { formatSize(CacheManager.sizeOf(context)) }.getOrDefault("0 B")
    }

    ScaffoldBackground {
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().wrapContentWidth().widthIn(max = AppDimensions.contentMaxWidth)) {
            // The back action pops the navigation stack.
            TopBar("设置", { AppNav.pop() }, true, true)
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                SettingsGroup("账号与安全") {
                    SettingsEntry("👤", "编辑资料", "更新昵称、自我介绍", onClick = { AppNav.push("ProfileEdit") })
                    GroupDivider()
                    SettingsEntry("🔑", "修改密码", onClick = { AppNav.push("ChangePassword") })
                    GroupDivider()
                    SettingsEntry("📱", "更换手机号", onClick = { AppNav.push("ChangePhone") })
                    GroupDivider()
                    SettingsEntry("⚠", "注销账号", danger = true, onClick = { AppNav.push("AccountCancel") })
                }
                SettingsGroup("显示与通知") {
                    // The collected State holders are passed as they are, so the child reads their
                    // current values whenever it recomposes.
                    SettingsPageContent(scope, context, darkMode, messageNotify, sunsetNotify, threshold, shareQr)
                }
                SettingsGroup("导航") {
                    DefaultNavEntry(defaultNavName, showNavPicker)
                }
                SettingsGroup("存储") {
                    CacheClearEntry(context, cacheSize)
                }
                SettingsGroup("协议与条款") {
                    SettingsEntry("📋", "服务协议", onClick = { AppNav.push("Terms") })
                    GroupDivider()
                    SettingsEntry("🔐", "隐私政策", onClick = { AppNav.push("Privacy") })
                    GroupDivider()
                    // The version text comes from BuildConfig and is fixed at build time.
                    SettingsEntry("ℹ", "关于 SnapWhen", value = "v${BuildConfig.VERSION_NAME}", onClick = { AppNav.push("About") })
                }
                Spacer(Modifier.height(AppDimensions.spacingXl))
            }
        }
    }

    // Dismissing only clears the flag. A selection also closes the sheet first. The choice is
    // persisted only when alwaysUse is true, by launching setDefaultNavApp in the page's coroutine
    // scope. Any failure is swallowed by runCatching, so defaultNavName keeps its old text.
    NavAppPickerSheet(showNavPicker.value, { showNavPicker.value = false }) { app, alwaysUse ->
        showNavPicker.value = false
        if (alwaysUse) scope.launch { runCatching { setDefaultNavApp(app, defaultNavName) } }
    }
}

@Composable
private fun SettingsGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    val colors = AppTheme.colors
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(title, color = colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(bottom = AppDimensions.spacingXs))
        Column(modifier = Modifier.fillMaxWidth().background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))) {
            content()
        }
    }
}

@Composable
internal fun GroupDivider() {
    // A 1 dp line that starts 52 dp in, the same start inset ThresholdRow uses, so the divider
    // does not run under the icon column.
    Box(modifier = Modifier.fillMaxWidth().padding(start = 52.dp).height(1.dp).background(AppTheme.colors.divider))
}

@Composable
internal fun SettingsEntry(icon: String, title: String, subtitle: String = "", value: String = "", danger: Boolean = false, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Row(modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(AppDimensions.spacingMd), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(28.dp).background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd)), contentAlignment = Alignment.Center) {
            Text(icon, fontSize = 14.sp)
        }
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            Text(title, color = if (danger) colors.danger else colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
            if (subtitle.isNotEmpty()) Text(subtitle, color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 2.dp))
        }
        // The value is not weighted, so it is measured before the weighted title column. A long
        // value is held to one ellipsized line.
        if (value.isNotEmpty()) Text(value, color = colors.textTertiary, fontSize = AppDimensions.fontSm, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(end = AppDimensions.spacingXs))
        Text("›", color = colors.textTertiary, fontSize = AppDimensions.fontLg)
    }
}

@Composable
internal fun SettingsSwitchRow(icon: String, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = AppTheme.colors
    // A tap on the row sends !checked through the same callback the Switch uses, so tapping
    // anywhere toggles the setting. The switch shows only the checked value the caller passes in
    // and keeps no state of its own.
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
internal fun ThresholdRow(threshold: Int, onSelect: (Int) -> Unit) {
    val colors = AppTheme.colors
    Row(modifier = Modifier.fillMaxWidth().padding(start = 52.dp, end = AppDimensions.spacingMd, bottom = AppDimensions.spacingMd), horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
        Text("提醒分数阈值", color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.weight(1f))
        // The choices are fixed at 70, 80 and 85. A threshold outside these leaves no chip
        // highlighted. Tapping the already-selected chip still calls onSelect with the same value.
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
 * Below API 33 (TIRAMISU), posting notifications needs no runtime permission, so this returns
 * true. From API 33 on, it reports whether POST_NOTIFICATIONS has been granted.
 */
internal fun hasNotificationPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

/**
 * Uses 1024-based steps with one decimal place. For example, 500 gives "500 B", 1536 gives "1.5
 * KB", and 1048576 gives "1.0 MB". String.format uses the default locale, so the decimal separator
 * may be a comma.
 */
internal fun formatSize(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1024.0 / 1024)
    bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}
