package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * SnapWhen 通用尺寸设计令牌。
 *
 * 本文件只收录**不区分深浅色**的通用常量：圆角、字号（sp）、间距、
 * 字重、图标与布局尺寸、触控热区等。
 *
 * 数值需在 `dp` / `sp` 与像素之间转换时由调用方注意 [androidx.compose.ui.unit.Density]。
 */
object AppDimensions {

    // ── 圆角 ────────────────────────────────────────────────────────────────

    /** 4dp — 徽章 / 小标签圆角。 */
    val radiusSm: Dp = 4.dp

    /** 8dp — 通用输入控件 / 卡片小圆角。 */
    val radiusMd: Dp = 8.dp

    /** 12dp — 卡片默认圆角。 */
    val radiusLg: Dp = 12.dp

    /** 16dp — 大卡片 / 底部抽屉。 */
    val radiusXl: Dp = 16.dp

    /** 20dp — 特大卡片。 */
    val radius2xl: Dp = 20.dp

    /** 22dp — 特大卡片 / 底部导航栏。 */
    val Radius3xl: Dp = 22.dp

    /** 全圆角 — 9999dp。 */
    val radiusFull: Dp = 9999.dp

    // ── 字号（sp） ──────────────────────────────────────────────────────────

    val fontXs: TextUnit = 10.sp
    /**
     * fontXs already equals MinFontSize (10sp), so every step here is at or above the floor. A
     * smaller step would fall below it.
     */
    val fontSm: TextUnit = 12.sp
    val fontBase: TextUnit = 14.sp
    val fontMd: TextUnit = 16.sp
    val fontLg: TextUnit = 20.sp
    val fontXl: TextUnit = 24.sp
    val font2xl: TextUnit = 32.sp

    /** 字号下限硬门槛（sp）。*/
    val MinFontSize: TextUnit = 10.sp

    // ── 间距（dp） ──────────────────────────────────────────────────────────

    val spacingXs: Dp = 4.dp
    /**
     * Every spacing step is a multiple of 4dp: 4, 8, 12, 16, 24, 32, 48. cardPadding repeats
     * spacingLg's 16dp as its own value.
     */
    val spacingSm: Dp = 8.dp
    val spacingMd: Dp = 12.dp
    val spacingLg: Dp = 16.dp
    val spacingXl: Dp = 24.dp
    val spacing2xl: Dp = 32.dp
    val spacing3xl: Dp = 48.dp

    /** 卡片内边距。 */
    val cardPadding: Dp = 16.dp

    // ── 字重（Int） ────────────────────────────────────────────────────────

    const val WeightRegular: Int = 400
    /**
     * These are plain Int, hence const val; Dp and TextUnit values cannot be const. Wrap them with
     * FontWeight(...), which accepts 1 to 1000.
     */
    const val WeightMedium: Int = 500
    const val WeightSemibold: Int = 600
    const val WeightBold: Int = 700

    // ── 图标 ────────────────────────────────────────────────────────────────

    val iconSm: Dp = 14.dp
    val iconMd: Dp = 16.dp
    val IconLg: Dp = 20.dp
    val iconXl: Dp = 24.dp

    // ── 布局尺寸 ────────────────────────────────────────────────────────────

    val tabBarHeight: Dp = 56.dp
    /**
     * 82dp is 26dp more than tabBarHeight's 56dp.
     */
    val FloatingBarReservedHeight: Dp = 82.dp
    val contentMaxWidth: Dp = 480.dp
    /** 小号圆形按钮（如弹层关闭按钮）边长 28dp。 */
    val contentHeightSm: Dp = 28.dp


    /** 最小触控热区 40dp。 */
    val minTouchTarget: Dp = 40.dp
}
