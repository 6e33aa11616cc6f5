package com.jaltara.snapwhen.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Snapwhen 自定义语义色调色板
 */
data class SnapwhenColors(
    val isDark: Boolean,
    // ── 主色阶 ──
    val primary: Color,
    val primaryLight: Color,
    val primaryLighter: Color,
    val primaryDark: Color,
    val orangeTitle: Color,
    // ── 天蓝色阶 ──
    val sky: Color,
    val skyLight: Color,
    val skyLighter: Color,
    // ── 背景 ──
    val background: Color,
    val backgroundSecondary: Color,
    val card: Color,
    val cardHover: Color,
    // ── 文字 ──
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textInverse: Color,
    val textOrange: Color,
    val textAccent: Color,
    // ── 功能色 ──
    val success: Color,
    val successBg: Color,
    // ── 状态色 ──
    val statusGray: Color,
    val statusBlue: Color,
    val statusGreen: Color,
    val statusOrange: Color,
    val statusYellow: Color,
    val statusRed: Color,
    val warning: Color,
    val warningBg: Color,
    // ── Tip 渐变卡片 ──
    val tipCardBgStart: Color,
    val tipCardBgEnd: Color,
    val tipCardBorder: Color,
    // ── 功能状态色 ──
    val danger: Color,
    val dangerBg: Color,
    val info: Color,
    val infoBg: Color,
    val purple: Color,
    val purpleLight: Color,
    val purpleLighter: Color,
    // ── 评分色 ──
    val scoreRed: Color,
    val scoreOrange: Color,
    val scoreYellow: Color,
    val scoreGreen: Color,
    // ── 边框与分割线 ──
    val border: Color,
    val borderLight: Color,
    val divider: Color,
    val gaugeTrack: Color
)
