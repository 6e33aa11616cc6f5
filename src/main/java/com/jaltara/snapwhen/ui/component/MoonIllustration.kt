/*
 * Draws a crescent-free moon emblem from stacked circular Boxes in two layouts chosen by a string:
 * a lone moon with soft glows, or a small night scene that is clipped to a fixed frame. Both
 * layouts share one moon sizing helper and one moon-drawing routine, so a change to either affects
 * both. Inside each Box, children are painted in declaration order, and that order sets which
 * layer covers which.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.MoonColors
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 品牌视觉 - 月亮插画。两个变体：
 *   hero  - 纯月亮，带两层暖金光晕
 *   empty - 夜空小场景，含 5 颗星、月亮、地平线山丘，可选灯笼
 */
@Composable
fun MoonIllustration(
    modifier: Modifier = Modifier,
    variant: String = "hero",
    showLantern: Boolean = false,
) {
    // Only the exact string "empty" selects the scene, and any other value, including typos, falls
    // back to the hero moon.
    when (variant) {
        "empty" -> EmptyScene(modifier, showLantern)
        else -> HeroMoon(modifier)
    }
}

/**
 * The empty scene's moon is 2dp larger than the hero moon.
 */
private fun moonSizeOf(isEmpty: Boolean): Dp = (if (isEmpty) 60 else 58).dp   // empty=60, hero=58

@Composable
private fun HeroMoon(modifier: Modifier) {
    val s = moonSizeOf(false)
    // With the 58dp hero moon, the frame is 102dp. The outer glow fills the frame, the inner glow
    // is 78dp, and all three layers are centred.
    Box(modifier.size(s + 44.dp), contentAlignment = Alignment.Center) {
        // 两层暖金光晕
        Box(Modifier.size(s + 44.dp).blur(18.dp).background(ComponentScrim.moonGoldGlow16, CircleShape))
        Box(Modifier.size(s + 20.dp).blur(10.dp).background(ComponentScrim.moonGoldGlow28, CircleShape))
        MoonBody(s)
    }
}

@Composable
private fun EmptyScene(modifier: Modifier, showLantern: Boolean) {
    val s = moonSizeOf(true)
    // clipToBounds trims anything that is offset past the 120x100dp frame, such as the moon glow
    // pushed 12dp upward.
    Box(modifier.size(120.dp, 100.dp).clipToBounds()) {
        // 地平线山丘
        Box(
            Modifier.align(Alignment.BottomCenter).size(120.dp, 60.dp).angledGradientBackground(
                180f,
                listOf(MoonColors.nightMid2 to 0f, MoonColors.nightMid to 1f),
                RoundedCornerShape(topStart = 60.dp, topEnd = 60.dp)
            )
        )
        // 5 颗星
        Star(20.dp, 12.dp, 3.dp, 0.9f)
        // Star offsets are measured from the frame's top-start corner. The stars are declared
        // after the hills, so they paint over them.
        Star(50.dp, 20.dp, 2.dp, 0.5f)
        Star(93.dp, 8.dp, 2.dp, 0.6f)
        Star(103.dp, 28.dp, 2.dp, 0.8f)
        Star(75.dp, 18.dp, 1.5.dp, 0.4f)
        // 月亮
        Box(Modifier.offset(30.dp, -12.dp), contentAlignment = Alignment.Center) {
            // The glow is 78dp around a 60dp moon. The inner Box sizes to the glow, so the moon
            // sits centred within it.
            Box(Modifier.size(s + 18.dp).blur(12.dp).background(ComponentShadows.moonGlow, CircleShape))
            MoonBody(s)
        }
        // 灯笼
        if (showLantern) {
            // The lantern is a text glyph, so its size follows the 20sp font scale and not dp. The
            // negative y offset lets the top-edge clip cut it.
            Text(
                "\uD83C\uDFEE",
                modifier = Modifier.offset(95.dp, -18.dp),
                style = TextStyle(
                    fontSize = 20.sp,
                    shadow = Shadow(
                        color = ComponentScrim.festivalRed30,
                        offset = Offset(0f, 1f),
                        blurRadius = 2f
                    )
                )
            )
        }
    }
}

@Composable
private fun Star(x: Dp, y: Dp, size: Dp, alpha: Float) {
    // alpha is applied before background, so it fades the white dot itself.
    Box(
        Modifier.offset(x, y).size(size).alpha(alpha).background(Color.White, CircleShape)
    )
}

@Composable
private fun MoonBody(s: Dp) {
    Box(modifier = Modifier.size(s)) {
        // Layer order is gradient disc, then blurred highlight, then craters, so the craters stay
        // crisp on top of the highlight.
        Box(
            Modifier.size(s).angledGradientBackground(
                135f,
                listOf(MoonColors.moonGoldMid to 0f, MoonColors.moonGoldEnd to 1f),
                CircleShape
            )
        )
        // 亮面（高光）
        Box(
            Modifier.offset(s * 0.06f, s * 0.06f).size(s * 0.62f).blur(9.dp)
                .background(ComponentScrim.white75, CircleShape)
        )
        // 环形山
        Box(Modifier.offset(s * 0.20f, s * 0.24f).size(10.dp).background(ComponentScrim.crater28, CircleShape))
        // Crater positions scale with s, but crater sizes are fixed dp. For s=60, this crater
        // starts at (31.2, 33dp) and stays 7dp wide.
        Box(Modifier.offset(s * 0.52f, s * 0.55f).size(7.dp).background(ComponentScrim.crater24, CircleShape))
        Box(Modifier.offset(s * 0.62f, s * 0.34f).size(5.dp).background(ComponentScrim.crater24, CircleShape))
    }
}

/**
 * The preview uses the default arguments, so it shows only the hero variant.
 */
@Preview
@Composable
private fun MoonIllustrationPreview() = SnapwhenTheme { MoonIllustration() }
