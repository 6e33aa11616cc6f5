/*
 * Renders a late-state banner from a LateGlowView as a rounded, tinted row with a thin accent
 * stripe on its left and a text column beside it. The column holds an icon and a bold title, plus
 * optional reason and until lines. All colors and strings come from the view, except the secondary
 * text color, which is read from AppTheme.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 迟到态独立条
 *
 * - 默认 marginH = spacingLg, marginTop = spacingSm, 底部无外边距
 * - 圆角裁剪 + bg 背景, 左侧 3dp accent 色条
 * - icon + title (fontSm, title Bold), 可选 reason 与 untilText (fontXs)
 */
@Composable
fun LateGlowBar(
    view: LateGlowView,
    modifier: Modifier = Modifier,
    marginH: Dp = AppDimensions.spacingLg,
    marginTop: Dp = AppDimensions.spacingSm,
) {
    // Theme colors are used only for the reason and until lines; the bar, stripe and title colors
    // come from view.
    val colors = AppTheme.colors
    // Modifier order matters here. Padding comes first, so the margins stay outside the clip and
    // background. height(IntrinsicSize.Min) sizes the row to its content, so the stripe's
    // fillMaxHeight matches the text column instead of the parent's maximum height.
    Row(
        modifier = modifier
            .padding(start = marginH, top = marginTop, end = marginH)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(view.bgColor)
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // 左侧 accent 色条
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(view.accentColor),
        )
        Column(
            modifier = Modifier
                .padding(horizontal = AppDimensions.spacingMd, vertical = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The icon is drawn as plain text with no color set, so it does not take
                // view.textColor.
                Text(
                    text = view.icon,
                    fontSize = AppDimensions.fontSm,
                )
                Spacer(Modifier.width(AppDimensions.spacingXs))
                Text(
                    text = view.title,
                    color = view.textColor,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold,
                )
            }
            // An empty reason drops the whole Text, including its 3dp top padding.
            if (view.reason.isNotEmpty()) {
                Text(
                    text = view.reason,
                    modifier = Modifier.padding(top = 3.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp,
                )
            }
            // untilText follows the same rule as reason, and its 0.85 alpha dims it slightly
            // against the reason line, which has the same color and size.
            if (view.untilText.isNotEmpty()) {
                Text(
                    text = view.untilText,
                    modifier = Modifier
                        .padding(top = 3.dp)
                        .alpha(0.85f),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }
    }
}

@Preview(name = "LateGlowBar / 临时静音")
@Composable
private fun LateGlowBarPreview() {
    SnapwhenTheme { }
}
