@file:JvmName("ShareColorsKt")

package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.graphics.Color

/**
 * JvmName keeps the Java class name ShareColorsKt rather than ShareColorsKtKt.
 */
val StatsFootDim = Color(0xBFFFFFFF)
val StatsHeadDim = Color(0xD9FFFFFF)
val StatsHeadChipBg = Color(0x2EFFFFFF)
val StatsDeltaChipBg = Color(0x33FFFFFF)
val StatsQrCaption = Color(0x8CFFFFFF)
