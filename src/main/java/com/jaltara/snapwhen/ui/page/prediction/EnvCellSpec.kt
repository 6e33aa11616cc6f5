package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.ui.graphics.Color

/**
 * 环境格子的展示内容：数值、标签、角标、前景色与背景色。
 */
data class EnvCellSpec(val value: String, val label: String, val badge: String, val valueColor: Color, val badgeBg: Color)
