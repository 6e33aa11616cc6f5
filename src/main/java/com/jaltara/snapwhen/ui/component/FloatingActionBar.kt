/*
 * Renders a full-width bottom bar holding up to three equal-width pill buttons: a gradient
 * primary, a warm-toned secondary and a neutral tertiary. Each one appears only when its text is
 * non-empty. The bar draws a shadow, the card background and a thin top border line, then lays out
 * whichever buttons are present in a Row, each weighted 1f so they split the width evenly.
 * BarActionButton wraps each pill in a clickable row, and BarActionLabel draws the icon-plus-text
 * content for the primary and tertiary buttons. The secondary button builds its own label so it
 * can swap in a spinner while loading, and it ignores clicks while loading or disabled.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 全局底栏
 * 左（主按钮）+ 中（次按钮，可空）+ 右（第三按钮，可空）
 * 当只传 primary* 时会自动渲染为单按钮底栏。
 */
@Composable
fun FloatingActionBar(
    modifier: Modifier = Modifier,
    // 左侧主按钮
    primaryIcon: String = "✨",
    primaryText: String = "",
    accentStart: Color = AppColors.primary,
    accentEnd: Color = AppColors.primaryDark,
    accentShadow: Color = ComponentShadows.brand28,
    // 中间次按钮（可为空）
    secondaryIcon: String = "📍",
    secondaryText: String = "",
    secondaryLoading: Boolean = false,
    secondaryEnabled: Boolean = true,
    warmBg: Color = ComponentScrim.warmSurface,
    warmText: Color? = null,
    // 右侧第三按钮（可为空）
    tertiaryIcon: String = "📊",
    tertiaryText: String = "",
    // 回调
    onPrimary: () -> Unit = {},
    onSecondary: () -> Unit = {},
    onTertiary: () -> Unit = {}
) {
    val colors = AppTheme.colors
    // A null warmText falls back to the theme's orange text color, and that one color tints both
    // the secondary spinner and its label.
    val warmInk = warmText ?: colors.textOrange

    Row(
        modifier = modifier
            .fillMaxWidth()
            .shadow(16.dp, shape = RectangleShape, ambientColor = ComponentShadows.floating, spotColor = ComponentShadows.floating)
            .background(colors.card)
            .drawBehind {
                // The line sits at half the stroke width so the whole stroke stays inside the top
                // edge; at density 3, strokePx is 3 and y is 1.5, so the stroke covers pixels 0 to
                // 3. It is drawn over the card color because background comes earlier in the
                // chain.
                val strokePx = 1.dp.toPx()
                val y = strokePx / 2f
                drawLine(
                    color = colors.border,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokePx
                )
            }
            .padding(
                start = AppDimensions.spacingMd,
                end = AppDimensions.spacingMd,
                top = AppDimensions.spacingSm,
                bottom = AppDimensions.spacingMd
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Visibility depends only on the text, so an icon alone never shows; with all three texts
        // empty the bar is just its padded, bordered strip.
        if (primaryText.isNotEmpty()) {
            BarActionButton(
                modifier = Modifier.weight(1f),
                onClick = onPrimary
            ) {
                // The shadow uses CircleShape before the gradient, so the glow follows the pill
                // outline and is tinted with accentShadow.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .shadow(10.dp, CircleShape, ambientColor = accentShadow, spotColor = accentShadow)
                        .angledGradientBackground(
                            angleDeg = 90f,
                            stops = listOf(
                                accentStart to 0f,
                                accentEnd to 1f
                            ),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    BarActionLabel(
                        icon = primaryIcon,
                        text = primaryText,
                        textColor = Color.White
                    )
                }
            }
        }

        if (secondaryText.isNotEmpty()) {
            // 加载中或被禁用时忽略点击
            val enabled = secondaryEnabled && !secondaryLoading
            // The 7dp gap is added only when a button sits to the left, so the first visible pill
            // is flush with the bar padding. Because padding follows weight, the gap comes out of
            // this button's slot: with two buttons in width W, each slot is W/2 and this pill is
            // W/2 minus 7dp.
            BarActionButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = if (primaryText.isEmpty()) 0.dp else 7.dp),
                onClick = { if (enabled) onSecondary() }
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .background(warmBg, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // While loading, a 14dp spinner replaces the icon and the label switches
                        // to a fixed loading string, whatever secondaryText holds.
                        if (secondaryLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .width(14.dp)
                                    .height(14.dp),
                                color = warmInk,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(text = secondaryIcon, fontSize = AppDimensions.fontSm)
                        }
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = if (secondaryLoading) "获取中..." else secondaryText,
                            color = warmInk,
                            fontSize = AppDimensions.fontSm,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        if (tertiaryText.isNotEmpty()) {
            BarActionButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = if (primaryText.isEmpty() && secondaryText.isEmpty()) {
                            0.dp
                        } else {
                            7.dp
                        }
                    ),
                onClick = onTertiary
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .background(colors.backgroundSecondary, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    BarActionLabel(
                        icon = tertiaryIcon,
                        text = tertiaryText,
                        textColor = colors.textSecondary
                    )
                }
            }
        }
    }
}

/**
 * Clickable is applied after the caller's weight and padding, so the 7dp gap lies outside the
 * touch area and only the pill region responds.
 */
@Composable
private fun BarActionButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Row(
        modifier = modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

/**
 * Used by both the primary and tertiary buttons: the icon, a 4dp spacer, then bold one-line text
 * that ends in an ellipsis when it overflows the weighted slot.
 */
@Composable
private fun BarActionLabel(
    icon: String,
    text: String,
    textColor: Color
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = icon, fontSize = AppDimensions.fontSm)
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = text,
            color = textColor,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun FloatingActionBarPreview() {
    SnapwhenTheme {
        Column {
            // The weighted spacer pushes the bar to the bottom of the preview, and all three texts
            // are set so all three buttons render with their gaps.
            Spacer(modifier = Modifier.weight(1f))
            FloatingActionBar(
                primaryIcon = "✨",
                primaryText = "快速生成",
                secondaryIcon = "📍",
                secondaryText = "获取位置",
                tertiaryIcon = "🪄",
                tertiaryText = "AI 帮选时间",
                onPrimary = {},
                onSecondary = {},
                onTertiary = {}
            )
        }
    }
}
