/*
 * Shows a bottom sheet where the user picks a navigation app for a destination, along with a
 * switch that says whether to keep using that app. NavAppPickerSheet only checks visible and
 * places NavAppPickerSheetContent inside a ModalBottomSheet. The content holds the tapped app id
 * and the switch value as local state, and passes the app and the current switch value to
 * onAppSelected on every icon tap. AppIconItem draws each candidate. It looks up the drawable by
 * name at runtime and, when none matches, falls back to a brand-coloured letter tile. Inside
 * NavAppPickerSheet, the close button, the cancel button and a dismiss request from the sheet all
 * call the same onDismiss.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.platform.nav.NavAppCandidate
import com.jaltara.snapwhen.platform.nav.NavAppConfig
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 导航应用选择 BottomSheet
 *
 * 交互规范：
 * - 圆角顶部: radius2xl
 * - 拖拽指示条: 40dp×4dp 居中
 * - 关闭按钮: 28dp 圆形，文字 ✕
 * - 取消按钮: 48dp 高，backgroundSecondary 背景
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NavAppPickerSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    destinationName: String = "",
    destinationDistance: String = "",
    installedApps: List<NavAppCandidate> = NavAppConfig.CANDIDATES,
    onAppSelected: (NavAppCandidate, Boolean) -> Unit = { _, _ -> },
) {
    // Returning before any remember call takes the sheet state and the content's selection and
    // switch state out of composition. Showing the sheet again therefore starts with no icon
    // highlighted and the switch back on.
    if (!visible) return

    val colors = AppTheme.colors
    // skipPartiallyExpanded = true opens the sheet straight to full height, with no half-expanded
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Only the top corners are rounded, because the sheet rests on the bottom edge of the screen.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = AppDimensions.radius2xl,
            topEnd = AppDimensions.radius2xl,
            bottomStart = 0.dp,
            bottomEnd = 0.dp,
        ),
        containerColor = colors.card,
    ) {
        // onCancel is bound to onDismiss, so the ✕ and cancel buttons report dismissal the same
        // way a swipe-down or scrim tap does. Hiding the sheet still depends on the caller setting
        // visible to false.
        NavAppPickerSheetContent(
            destinationName = destinationName,
            destinationDistance = destinationDistance,
            installedApps = installedApps,
            onCancel = onDismiss,
            onAppSelected = onAppSelected,
        )
    }
}

/**
 * NavAppPickerSheet 内部内容（不含 ModalBottomSheet 容器，可用于预览）
 */
@Composable
fun NavAppPickerSheetContent(
    modifier: Modifier = Modifier,
    destinationName: String = "",
    destinationDistance: String = "",
    installedApps: List<NavAppCandidate> = NavAppConfig.CANDIDATES,
    onCancel: () -> Unit = {},
    onAppSelected: (NavAppCandidate, Boolean) -> Unit = { _, _ -> },
) {
    val colors = AppTheme.colors
    // Holds the appId of the last tapped icon. Only the icon whose appId equals this value is
    // drawn with the selected border.
    var selectedAppId by remember { mutableStateOf("") }
    // Starts as true, so tapping an icon without touching the switch reports true. The value is
    // read at tap time, so toggling the switch after a tap does not resend the earlier choice.
    var alwaysUse by remember { mutableStateOf(true) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 拖拽指示条 ───────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // A 40×4dp pill with fully rounded ends, centred at the top of a 20dp-high row that
            // leaves a gap above the title.
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 4.dp)
                    .background(colors.border, CircleShape),
            )
        }

        // ── 标题栏 ────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    end = AppDimensions.spacingXl,
                    bottom = AppDimensions.spacingMd,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the title all width not taken by the 28dp close button, which
            // pushes that button to the end of the row.
            Text(
                text = "选择导航应用",
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Bold,
            )
            // 关闭按钮
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(colors.backgroundSecondary, CircleShape)
                    .clickable(onClick = onCancel),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "✕",
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                )
            }
        }

        // ── 目的地信息卡片 ────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    end = AppDimensions.spacingXl,
                    bottom = AppDimensions.spacingMd,
                )
                .background(
                    colors.backgroundSecondary,
                    RoundedCornerShape(AppDimensions.radiusLg),
                )
                .padding(AppDimensions.spacingMd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 图标容器
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(
                        colors.primaryLighter,
                        RoundedCornerShape(AppDimensions.radiusMd),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The emoji size reuses iconMd's dp number as sp. For example, an iconMd of 20.dp
                // gives 20.sp text, so the glyph follows the user's font scale while the 36dp box
                // does not.
                Text(
                    text = "📍",
                    fontSize = AppDimensions.iconMd.value.sp,
                )
            }
            // weight(1f) lets this column take the rest of the card's width. A long destination
            // name is then cut with an ellipsis on one line instead of overflowing the card.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingMd),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = destinationName,
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The distance string is appended unchanged after a fixed prefix. With the default
                // empty value, only the prefix and a space appear.
                Text(
                    text = "距您 $destinationDistance",
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontSm,
                )
            }
        }

        // ── 应用图标网格 ──────────────────────────────────────────────────
        // 使用 Arrangement.SpaceEvenly 均分
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    end = AppDimensions.spacingXl,
                    bottom = AppDimensions.spacingMd,
                ),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Each icon gets an equal weight, so the candidates split the row width evenly. For
            // example, three apps each get a third. Because weighted children fill the row,
            // SpaceEvenly has no leftover space to share. A tap both marks the app and calls
            // onAppSelected at once, with no confirm step, and tapping the same app again calls it
            // again.
            installedApps.forEach { app ->
                AppIconItem(
                    app = app,
                    selected = app.appId == selectedAppId,
                    onClick = {
                        selectedAppId = app.appId
                        onAppSelected(app, alwaysUse)
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Separates the app grid from the switch row and is inset to the same horizontal padding
        // as the other sections.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = AppDimensions.spacingXl),
            color = colors.divider,
        )

        // ── 始终使用此应用开关 ────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    end = AppDimensions.spacingXl,
                    top = AppDimensions.spacingMd,
                    bottom = AppDimensions.spacingMd,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) makes the label take the free width, so the Switch sits at the trailing
            // edge.
            Text(
                text = "始终使用此应用打开",
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
            )
            // Changing the switch only updates local state. Nothing is reported until the next
            // icon tap reads alwaysUse.
            Switch(
                checked = alwaysUse,
                onCheckedChange = { alwaysUse = it },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = colors.primary,
                ),
            )
        }

        // Separates the switch row from the cancel button.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = AppDimensions.spacingXl),
            color = colors.divider,
        )

        // ── 取消按钮 ──────────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    end = AppDimensions.spacingXl,
                    top = AppDimensions.spacingMd,
                    bottom = AppDimensions.spacingXl,
                )
                .height(48.dp)
                .background(
                    colors.backgroundSecondary,
                    RoundedCornerShape(AppDimensions.radiusLg),
                )
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            // The clickable modifier comes after padding, height and background, so the touch
            // target is the 48dp rounded box itself, not the surrounding padding.
            Text(
                text = "取消",
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * 单个应用图标项
 * 选中态 primary 色边框 3dp，图标资源缺失时显示品牌色字符
 */
@Composable
private fun AppIconItem(
    app: NavAppCandidate,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val context = LocalContext.current

    // 动态查找图标资源 ID（iconResName 字段只存了资源名，需要转换）
    val resId = remember(app.iconResName) {
        // getIdentifier finds a drawable by its name in this app's package and returns 0 when
        // there is none. Keying remember on iconResName runs the lookup once per name instead of
        // on every recomposition.
        context.resources.getIdentifier(app.iconResName, "drawable", context.packageName)
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // clip comes before background and clickable, so both the fill and the ripple follow the
        // 20dp rounded shape. When selected, the tile swaps to the card colour and gains a 3dp
        // primary border through then; otherwise then receives a plain Modifier and changes
        // nothing.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    if (selected) colors.card else colors.backgroundSecondary,
                )
                .then(
                    if (selected) {
                        Modifier.border(
                            width = 3.dp,
                            color = colors.primary,
                            shape = RoundedCornerShape(20.dp),
                        )
                    } else {
                        Modifier
                    },
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // 0 is getIdentifier's not-found result, which chooses between the real icon and the
            // letter tile.
            if (resId != 0) {
                // The image is clipped to the same 20dp shape as its tile, so square icons get the
                // same rounded corners. The displayName doubles as its content description.
                Image(
                    painter = painterResource(id = resId),
                    contentDescription = app.displayName,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(20.dp)),
                )
            } else {
                // 图标资源未找到时，显示品牌色字母 Fallback
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(
                            Color(app.brandColor),
                            RoundedCornerShape(20.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The fallback character is drawn in white, bold and 22sp over the app's
                    // brandColor.
                    Text(
                        text = app.iconFallbackChar,
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        // The name is held to one line with an ellipsis, because each item's width is only its
        // weighted share of the row.
        Text(
            text = app.displayName,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// ── Preview ───────────────────────────────────────────────────────────────────

@Preview(name = "NavAppPickerSheet", showBackground = true, showSystemUi = true)
@Composable
private fun NavAppPickerSheetContentPreview() {
    SnapwhenTheme {
        // Previews the content on its own, without the ModalBottomSheet wrapper. It uses sample
        // destination text and the full candidate list, and leaves the callbacks at their no-op
        // defaults.
        NavAppPickerSheetContent(
            destinationName = "示例路示例大厦",
            destinationDistance = "128m",
            installedApps = NavAppConfig.CANDIDATES,
        )
    }
}
