/*
 * Top-level translucent white colors, with alpha from 0x8C (about 55%) to 0xD9 (85%), placed in
 * JVM class ShareColorsKt.
 */
@file:JvmName("ShareColorsKt")

package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.graphics.Color

val StatsFootDim = Color(0xBFFFFFFF)
val statsHeadDim = Color(0xD9FFFFFF)
val statsHeadChipBg = Color(0x2EFFFFFF)
val statsDeltaChipBg = Color(0x33FFFFFF)
val statsQrCaption = Color(0x8CFFFFFF)
