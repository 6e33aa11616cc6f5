/*
 * Shows a modal dialog that introduces AI advice generation and lets the user start it or put it
 * off. The card's colours come from the active AppTheme, and its Hero band from HeroTheme picked
 * by sceneMode. The only outputs are the two callbacks: onConfirm comes from the start button, and
 * onCancel is shared by the system dismiss request, a tap on the dim mask and the cancel button.
 * One entry animation fades the mask in and then scales the card up; it runs when the dialog
 * enters composition. TipRow draws the emoji-plus-text rows used in the content area.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * AI 导师介绍弹窗
 *
 * 三段式结构：
 * 1. Hero 区：渐变背景 + badge emoji + 标题 + ✦ AI 标签（同 Hero 色系）
 * 2. 内容区：介绍文字 + 耗时提示框 + tip 列表
 * 3. Footer：双按钮
 */
@Composable
fun AiAdviceIntroDialog(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    sceneMode: String = "sunset",
) {
    // Colours are read during composition, so a theme change recomposes the dialog with the new
    // palette.
    val colors = AppTheme.colors
    // 使用 Hero 配色系统
    val hero = HeroTheme.of(sceneMode)

    // 入场 spring 动画：mask 渐变 + 弹窗缩放 0.9→1.0
    val scale = remember { Animatable(0.9f) }
    // Both Animatables are held in remember so recomposition keeps their current values instead of
    // resetting them to their start values.
    val maskAlpha = remember { Animatable(0f) }
    // With the Unit key the effect runs once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // animateTo suspends until it settles, so the mask fade finishes before the card starts
        // scaling; the two steps run one after the other, not together.
        maskAlpha.animateTo(1f, spring(stiffness = 200f))
        // A damping ratio of 0.85 is below 1, so the card may overshoot slightly past 1.0 before
        // it settles.
        scale.animateTo(1f, spring(dampingRatio = 0.85f, stiffness = 400f))
    }

    // With usePlatformDefaultWidth = false the window is not held to the platform dialog width,
    // which lets the mask below fill the whole screen.
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // TopStart places children by default, but the card overrides it with align(Center), so
        // only the mask relies on it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // 遮罩 - 全屏无padding
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(maskAlpha.value)
                    .background(ComponentScrim.darkHalf)
                    .clickable { onCancel() },
            )
            // The card is 82% of the available width (a 400dp window gives 328dp). Scale is
            // applied before background so the rounded card shrinks as one piece, and because
            // scale is a draw-time transform the layout size stays the same during the animation.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(0.82f)
                    .scale(scale.value)
                    .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // -------- Hero 区：渐变背景 + 同 hero 色系 --------
                Column(
                    modifier = Modifier.fillMaxWidth().angledGradientBackground(
                        135f,
                        hero.gradient,
                        RoundedCornerShape(topStart = AppDimensions.radiusXl, topEnd = AppDimensions.radiusXl),
                    )
                        .padding(top = 28.dp, bottom = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                ) {
                    // hero badge emoji
                    Text(text = hero.badgeEmoji, fontSize = 48.sp)

                    // 标题
                    Text(
                        text = "AI 导师即将为你备礼",
                        color = colors.textInverse,
                        fontSize = AppDimensions.fontLg,
                        fontWeight = FontWeight.Bold,
                    )

                    // ✦ AI 标签
                    Row(
                        modifier = Modifier
                            .background(ComponentScrim.white30, RoundedCornerShape(3.dp))
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // These two Texts have no arrangement spacing, so the star and the label
                        // render right next to each other inside the tag.
                        Text(text = "✦", fontSize = 8.sp, color = Color.White)
                        Text(text = "AI生成", fontSize = 8.sp, color = Color.White)
                    }

                    // 副标题：专属建议 · 为你而生
                    Text(
                        text = "专属建议，为你而生",
                        color = ComponentScrim.warmInkLight,
                        fontSize = AppDimensions.fontSm,
                    )
                }

                // -------- 内容区 --------
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(AppDimensions.spacingLg),
                ) {
                    // 介绍文字
                    Text(
                        text = "AI 导师将仔细品读你的实拍照片，结合预测数据、光影条件与构图美学，为你量身定制专属提升建议。",
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontBase,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp,
                    )

                    // 耗时提示框 + ⏱️
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusLg))
                            .padding(12.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The emoji keeps its own width, and the weighted column beside it takes
                        // the rest of the row.
                        Text(text = "⏱️", fontSize = 20.sp)
                        // weight(1f) makes the text column fill the leftover row width, so longer
                        // text wraps inside the box instead of pushing past it.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(2.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The main line uses the primary colour family so it stands out
                            // against the primaryLighter box background.
                            Text(
                                text = "预计等待约 1 分钟",
                                fontSize = AppDimensions.fontBase,
                                color = colors.primaryDark,
                                fontWeight = FontWeight.Medium,
                            )
                            // The secondary line is smaller and tertiary-coloured, and sits 2dp
                            // below the main line.
                            Text(
                                text = "好建议值得这片刻等待",
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontXs,
                            )
                        }
                    }

                    // tip 列表
                    TipRow("💡", "等待期间可以稍作休息，回来时建议已为你备好。")
                    // Both tips are fixed strings, and each wraps within its row, as laid out by
                    // TipRow.
                    TipRow("💛", "期间离开页面也不会丢失，回来即可看到完整建议。")
                }

                // -------- Footer：双按钮 --------
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, bottom = 20.dp),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(AppDimensions.spacingSm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // 取消
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                            .clickable { onCancel() },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The cancel label uses secondary text colour on a secondary background,
                        // which keeps it less prominent than the confirm button.
                        Text(
                            text = "稍后再说",
                            color = colors.textSecondary,
                            fontSize = AppDimensions.fontBase,
                        )
                    }
                    // 确认
                    Box(
                        modifier = Modifier.weight(1f).height(44.dp).angledGradientBackground(
                            135f,
                            listOf(colors.primaryLight to 0f, colors.primary to 1f),
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                            .clickable { onConfirm() },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The label uses textInverse so it stays readable on the
                        // primaryLight-to-primary gradient behind it.
                        Text(
                            text = "开始生成 ✦",
                            color = colors.textInverse,
                            fontSize = AppDimensions.fontBase,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}

/** tip 行：emoji + 文字，左对齐 */
@Composable
private fun TipRow(emoji: String, text: String) {
    // Top alignment keeps the emoji level with the first line when the tip text wraps onto more
    // lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The emoji has no weight, so it takes only its natural width at 14.sp.
        Text(text = emoji, fontSize = 14.sp)
        // weight(1f) gives the text all width left after the emoji and the 8dp gap, which makes
        // long tips wrap instead of overflowing.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            lineHeight = 18.sp,
        )
    }
}

/**
 * This preview has no effect at runtime and is only rendered by the IDE's Compose preview tooling.
 */
@Preview
@Composable
private fun AiAdviceIntroDialogPreview() {
    // SnapwhenTheme wraps the call so that AppTheme.colors has theme values to read in the
    // preview.
    SnapwhenTheme {
        // No-op callbacks mean that taps do nothing here, and sceneMode falls back to its default
        // "sunset".
        AiAdviceIntroDialog(onCancel = {}, onConfirm = {})
    }
}
