/*
 * Renders a tappable single-line banner row with a lantern glyph, a text that fills the free width
 * and a trailing chevron. The variant and tone strings are reduced at the top to two booleans.
 * Those booleans then pick the gradient stops, border, corner radius, padding, font sizes and
 * colors used further down. Only the hero variant draws a border and can append a bold white
 * highlight span. A preview stacks four combinations on a dark backdrop.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.ui.theme.MoonColors
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 支持前缀图标、渐变背景、点击跳转等功能的中秋banner组件。
 *
 * @param text 要显示的文本内容
 * @param modifier 要应用到banner的修饰符
 * @param highlight hero 变体下追加显示的加粗高亮文本，可选
 * @param variant 视觉变体：hero、mini或page
 * @param tone hero 变体下，"sunset"时使用白色渐变，其他时使用红色渐变
 * @param onClickBanner 用户点击banner时触发的回调
 */
@Composable
fun MidAutumnBanner(
    text: String,
    modifier: Modifier = Modifier,
    highlight: String = "",
    variant: String = "page",
    tone: String = "moon",
    onClickBanner: () -> Unit = {},
) {
    // Tone counts only together with the hero variant, so a page banner with tone "sunset" keeps
    // the warm page styling. Any variant other than "hero" or "mini" is styled as "page".
    val isSunsetTone = variant == "hero" && tone == "sunset"
    val isHero = variant == "hero"
    // Each entry pairs a color with its stop position from 0 to 1. Both hero branches use one
    // color at both stops, while the default branch runs from the warm start color to the warm end
    // color.
    val gradientColors = when {
        isSunsetTone -> listOf(
            ComponentScrim.white16 to 0f,
            ComponentScrim.white16 to 1f
        )
        isHero -> listOf(
            ComponentScrim.festivalRed25 to 0f,
            ComponentScrim.festivalRed25 to 1f
        )
        else -> listOf(
            ComponentScrim.bannerWarmFrom to 0f,
            ComponentScrim.bannerWarmTo to 1f
        )
    }
    // The transparent branch is never drawn, because the border modifier below is added only for
    // hero.
    val borderColor = when {
        isSunsetTone -> ComponentScrim.white22
        isHero -> ComponentScrim.festivalGold30
        else -> Color.Transparent
    }
    // One shape is shared by the gradient, the border and the clip so their corners match: 20dp
    // for hero and 10dp for the other variants.
    val bannerShape = RoundedCornerShape(if (isHero) 20.dp else 10.dp)
    // Clickable comes before padding and is clipped to the banner shape, so the whole banner reacts to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .angledGradientBackground(135f, gradientColors, shape = bannerShape)
            .then(if (isHero) Modifier.border(1.dp, borderColor, bannerShape) else Modifier)
            .clip(bannerShape)
            .clickable { onClickBanner() }
            .padding(
                start = 14.dp,
                top = if (isHero) 8.dp else 10.dp,
                end = if (isHero) 14.dp else 12.dp,
                bottom = if (isHero) 8.dp else 10.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "🏮", fontSize = if (isHero) 14.sp else 15.sp)
        Spacer(modifier = Modifier.width(8.dp))
        // The hero path builds an annotated string so that one Text can mix the base color with
        // the highlight span.
        if (isHero) {
            // Weight 1f gives this text all the width left after the lantern and chevron. With one
            // line and ellipsis, long text is cut short instead of pushing the chevron off the
            // row.
            Text(
                text = buildAnnotatedString {
                    append(text)
                    // An empty highlight adds nothing. A non-empty one is appended right after the
                    // text with no separator, and its span overrides only color and weight, so it
                    // keeps the 12sp size.
                    if (highlight.isNotEmpty()) {
                        withStyle(
                            SpanStyle(
                                color = Color.White,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            append(highlight)
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                color = if (isSunsetTone) Color.White else MoonColors.festivalGoldLight,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        } else {
            // This path never reads highlight, so the page and mini previews show only their text.
            // Mini is drawn at 12sp, and page and any unknown variant at 13sp.
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = ComponentScrim.warmInkDeep,
                fontSize = when (variant) {
                    "mini" -> 12.sp
                    else -> 13.sp
                },
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The chevron color follows the same order of checks as the text: sunset first, then hero,
        // then the default.
        Text(
            text = "›",
            color = if (isSunsetTone) ComponentScrim.white85 else
                if (isHero) MoonColors.festivalGoldLight else ComponentScrim.warmInkDeep,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The dark column backdrop lets the translucent hero fills and the white sunset text show against
 * a contrasting background.
 */
@Preview(showBackground = true)
@Composable
private fun MidAutumnBannerPreview() {
    SnapwhenTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ComponentScrim.nightMid)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            MidAutumnBanner(
                text = "中秋满月将于 21:34 升起，记得抬头看月亮。",
                highlight = "21:34",
                variant = "hero",
                tone = "moon"
            )
            MidAutumnBanner(
                text = "月出时间 19:12 · 8.3 km",
                highlight = "19:12",
                variant = "hero",
                tone = "sunset"
            )
            MidAutumnBanner(
                text = "中秋满月将于 21:34 升起，记得抬头看月亮。",
                highlight = "21:34",
                variant = "page"
            )
            MidAutumnBanner(
                text = "月出时间 19:12",
                highlight = "19:12",
                variant = "mini"
            )
        }
    }
}
