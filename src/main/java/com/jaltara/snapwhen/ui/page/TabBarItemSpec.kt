package com.jaltara.snapwhen.ui.page

import androidx.compose.ui.graphics.vector.ImageVector

/** 导航栏单项配置。 */
internal data class TabBarItemSpec(
    val labelRes: Int,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
)
