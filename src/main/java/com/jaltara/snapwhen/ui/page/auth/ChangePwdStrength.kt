package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.ui.graphics.Color

/**
 * 修改密码 数据
 */
data class ChangePwdStrength(val level: Int, val label: String, val color: Color)
