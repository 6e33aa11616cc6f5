package com.jaltara.snapwhen.ui.page

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.nav.Routes
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 占位页：自定义顶栏（返回键 + 标题），统一文案 "本页尚未实现"，
 * 下方显示 stage 与可选的 note。
 */
@Composable
fun PlaceholderPage(
    route: String,
    stage: String,
    note: String? = null,
) {
    val colors = AppTheme.colors
    ScaffoldBackground {
        // Modifier order matters here. fillMaxSize followed by systemBarsPadding gives the screen
        // area inside the system bars. wrapContentWidth then relaxes the minimum width and centres
        // the column, and widthIn caps it at contentMaxWidth, so on a wide screen the content is a
        // centred strip rather than a stretched one.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            val title = Routes.titleOf(route)
            // onBack is always non-null here, so the back arrow is always shown on this page.
            TopBar(title = title, onBack = { AppNav.pop() })
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(AppDimensions.spacingLg),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
                ) {
                    // The card shows the route string itself, not its looked-up title; in the
                    // preview it reads "RulePicker".
                    Surface(
                        shape = RoundedCornerShape(AppDimensions.radiusMd),
                        color = colors.tipCardBgStart,
                    ) {
                        Text(
                            text = route,
                            modifier = Modifier.padding(AppDimensions.spacingLg),
                            color = colors.textSecondary,
                            fontSize = AppDimensions.fontSm,
                        )
                    }
                    Text(
                        text = "本页尚未实现",
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontMd,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = stage,
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                        textAlign = TextAlign.Center,
                    )
                    // A null, empty or whitespace-only note produces no Text at all. spacedBy only
                    // adds gaps between children that exist, so there is no extra blank gap below
                    // the stage text.
                    note?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            text = it,
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/* -------- 共享外壳：背景、顶栏 -------- */

/** 页面背景外壳，使用 AppTheme.colors.background。 */
@Composable
fun ScaffoldBackground(content: @Composable () -> Unit) {
    // Content is pinned to the top-left corner; children that fill the box, like PlaceholderPage's
    // column, are unaffected by this alignment.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/**
 * 自定义顶栏：返回键 + 居中 / 左对齐标题 + 可选右侧 action。
 * - 左侧返回按钮：仅在 onBack 非空时显示，尺寸为 AppDimensions.minTouchTarget
 * - 标题：fontMd + SemiBold
 * - 可选底部分割线
 */
@Composable
fun TopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    centerTitle: Boolean = false,
    divider: Boolean = false,
    background: Color = Color.Transparent,
    action: (@Composable () -> Unit)? = null,
) {
    val colors = AppTheme.colors
    // The background colour is applied to the outer column, so it also sits behind the optional
    // divider, not only the row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(background),
    ) {
        // The row has a fixed height of tabBarHeight, with spacingSm padding on both sides.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(AppDimensions.tabBarHeight)
                .padding(horizontal = AppDimensions.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onBack != null) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.size(AppDimensions.minTouchTarget),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.cd_back),
                        tint = colors.textPrimary,
                    )
                }
            } else {
                // Without a back button, this spacer keeps the title off the edge. The left inset
                // becomes spacingSm of padding plus spacingSm of spacer.
                Spacer(modifier = Modifier.size(AppDimensions.spacingSm))
            }
            // weight(1f) gives the title all the width left after the leading button or spacer and
            // the action. centerTitle therefore centres within that remaining span, not the whole
            // bar. With a back button and no action, a centred title sits shifted to the right of
            // the bar's midpoint.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.SemiBold,
                textAlign = if (centerTitle) TextAlign.Center else TextAlign.Start,
            )
            // The action is placed after the weighted title, so it ends up at the right end; a
            // null action adds nothing.
            action?.invoke()
        }
        if (divider) {
            // The divider is placed below the fixed-height row, so it adds 1.dp to the bar's total
            // height.
            HorizontalDivider(thickness = 1.dp, color = colors.border)
        }
    }
}

@Preview(name = "Placeholder")
@Composable
private fun PlaceholderPagePreview() {
    // The preview renders the page inside SnapwhenTheme with sample route, stage and note values.
    SnapwhenTheme(content = {
        PlaceholderPage(
            route = "RulePicker",
            stage = "规则选择页（Stage 6）",
            note = "保留 size 字段：",
        )
    })
}
