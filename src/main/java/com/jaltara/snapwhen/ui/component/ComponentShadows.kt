package com.jaltara.snapwhen.ui.component

import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.ui.theme.MoonColors

/**
 * 阴影色 —— 供 Modifier.shadow 等的 ambient/spot 色使用。
 * 默认卡片阴影取 MoonColors.cardShadow；其余为各色 alpha 变体（0xAARRGGBB）。
 */
object ComponentShadows {

    /** 默认卡片阴影 = MoonColors.cardShadow */
    val soft: Color = MoonColors.cardShadow
    /** α≈0.06 轻卡片阴影 */
    val cardSoft: Color = Color(0x0F1A2540)
    /** α≈0.08 chip 阴影 */
    val Chip: Color = Color(0x141A2540)
    /** α≈0.10 浮层阴影 */
    val floating: Color = Color(0x1A1A2540)
    /** α≈0.16 面板阴影 */
    val panel: Color = Color(0x291A2540)
    /** α=0.16 黑色阴影 */
    val black16: Color = Color(0x29000000)
    /** α=0.15 Brand 阴影 */
    val Brand15: Color = Color(0x26F28C38)
    /** α=0.25 Brand 阴影 */
    val Brand25: Color = Color(0x40F28C38)
    /** α=0.28 Brand 阴影（0x47F28C38）*/
    val brand28: Color = Color(0x47F28C38)
    /** α=0.30 Sunset 阴影（0x4DD96A10）*/
    val sunset30: Color = Color(0x4DD96A10)
    /** α=0.30 Sunrise 阴影（0x4DFF8C42）*/
    val sunrise30: Color = Color(0x4DFF8C42)
    /** α=0.28 SunriseAccent 阴影 */
    val SunriseAccent28: Color = Color(0x47FF8C42)
    /** α=0.30 MoonGold 光效 */
    val moonGlow: Color = Color(0x4DF0D99A)
    /** α=0.28 moonIndigo 光效 */
    val moonIndigo: Color = Color(0x475B63C4)
    /** α=0.08 Brand 微阴影 */
    val brand08: Color = Color(0x14F28C38)
    // ── 晨光·日出 Hero 阴影（α 0.25 = 0x40FF8C42）──
    val SunriseHeroShadow: Color = Color(0x40FF8C42)
    // ── 晚霞 Hero 阴影（α 0.25 = 0x40D96A10）──
    val SunsetHeroShadow: Color = Color(0x40D96A10)
    // ── HeroTitle shadow（α 0.35 = 0x59141032）──
    val heroTitleShadow: Color = Color(0x59141032)
    // ── HeroSubtitle shadow（α 0.30 = 0x4D141032）──
    val heroSubtitleShadow: Color = Color(0x4D141032)
}
