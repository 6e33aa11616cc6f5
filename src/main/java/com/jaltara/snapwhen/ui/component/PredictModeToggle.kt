/*
 * Draws a two-segment pill that switches a prediction mode between the strings "sunset" and
 * "sunrise". The public toggle builds the track and passes the current mode, the style flag and
 * the callback to two private cells. Each cell finds its active state by comparing mode with its
 * own segment string, then asks helper functions for its text color, gradient stops and shadow.
 * The toggle holds no state, so the caller owns mode and must feed the value from onModeChange
 * back in for the highlight to move.
 */
package com.jaltara.snapwhen.ui.component

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 日落 / 日出 预测模式胶囊切换条。
 *
 * 两种形态：
 * - `page` 默认形态，次级背景色 pill，日落/日出各占一半。
 * - `hero` 半透明白 pill，带一圈细白描边。
 *
 * [sunriseEnabled] = false 时，日出 Cell 灰化、不可切换，点击会弹「敬请期待」toast。
 */
@Composable
fun PredictModeToggle(
    mode: String,
    modifier: Modifier = Modifier,
    variant: String = "page",
    sunriseEnabled: Boolean = false,
    onModeChange: (String) -> Unit = {},
) {
    val colors = AppTheme.colors
    val context = LocalContext.current
    // Only the exact string "hero" selects hero styling, and any other value renders the page
    // look.
    val isHero = variant == "hero"
    val padding = if (isHero) 4.dp else 3.dp
    val trackBg = if (isHero) ComponentScrim.white20 else colors.backgroundSecondary
    val trackBorder = ComponentScrim.white22

    // Padding comes before background, so the inset lies outside the filled track. The border is
    // added only in hero style; otherwise an empty Modifier leaves the chain unchanged.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(padding)
            .background(trackBg, CircleShape)
            .then(
                if (isHero) Modifier
                    .border(1.dp, trackBorder, CircleShape)
                else Modifier,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Sunset is never disabled, so its no-op onDisabledClick is never invoked.
        SegmentCell(
            mode = mode,
            segmentMode = "sunset",
            isHero = isHero,
            disabled = false,
            modifier = Modifier.weight(1f),
            onDisabledClick = {},
            onModeChange = onModeChange,
        )
        // With sunriseEnabled false, this cell is dimmed but still clickable, and taps show the
        // toast instead of calling onModeChange.
        SegmentCell(
            mode = mode,
            segmentMode = "sunrise",
            isHero = isHero,
            disabled = !sunriseEnabled,
            modifier = Modifier.weight(1f),
            onDisabledClick = {
                Toast.makeText(
                    context,
                    "日出预测服务即将上线，敬请期待",
                    Toast.LENGTH_SHORT,
                ).show()
            },
            onModeChange = onModeChange,
        )
    }
}

@Composable
private fun SegmentCell(
    mode: String,
    segmentMode: String,
    isHero: Boolean,
    disabled: Boolean,
    modifier: Modifier,
    onDisabledClick: () -> Unit,
    onModeChange: (String) -> Unit,
) {
    // A mode string other than "sunset" or "sunrise" leaves both cells inactive.
    val active = mode == segmentMode
    val isSunrise = segmentMode == "sunrise"
    val textColor = segmentTextColor(active, isHero, isSunrise)
    val gradient = segmentGradientStops(active, isHero, isSunrise)
    // Only the active hero cell gets a white base fill, while page cells take their color from the
    // gradient drawn over it.
    val bg: Color = when {
        isHero && active -> Color.White
        else -> Color.Transparent
    }
    val height = if (isHero) 40.dp else 36.dp
    val alphaValue = if (disabled) 0.45f else 1f

    Row(
        modifier = modifier
            .height(height)
            .alpha(alphaValue)
            .segmentShadow(active, isHero, isSunrise)
            .background(bg, CircleShape)
            .angledGradientBackground(135f, gradient, CircleShape)
            .then(
                Modifier.clickable {
                    // Tapping the segment that is already active does nothing, so onModeChange
                    // fires only on a real change. A disabled cell never reports a change.
                    if (disabled) onDisabledClick() else if (mode != segmentMode) onModeChange(segmentMode)
                },
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (isSunrise) "🌅" else "🌇",
            fontSize = 15.sp,
        )
        Spacer(modifier = Modifier.width(5.dp))
        Text(
            text = if (isSunrise) "日出" else "日落",
            color = textColor,
            fontSize = if (isHero) 14.sp else 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun segmentTextColor(
    active: Boolean,
    isHero: Boolean,
    isSunrise: Boolean,
): Color = when {
    // The first matching branch wins: an active hero sunrise cell gets sunriseHeroInk, an active
    // hero sunset cell gets primaryDark, an inactive hero cell gets white90, an active page cell
    // gets white, and an inactive page cell gets textSecondary.
    isHero && active && isSunrise -> ComponentScrim.sunriseHeroInk
    isHero && active -> AppColors.primaryDark
    isHero -> ComponentScrim.white90
    active -> Color.White
    else -> AppTheme.colors.textSecondary
}

/**
 * Returns stops at positions 0 and 1 for the 135-degree gradient. Inactive cells get transparent
 * stops and active hero cells get solid white. An active page sunrise cell runs from accent to
 * accentDark, and an active page sunset cell runs from primary to primaryDark.
 */
private fun segmentGradientStops(
    active: Boolean,
    isHero: Boolean,
    isSunrise: Boolean,
): List<Pair<Color, Float>> = when {
    isHero && active -> listOf(
        Color.White to 0f,
        Color.White to 1f,
    )
    isHero && !active -> listOf(
        Color.Transparent to 0f,
        Color.Transparent to 1f,
    )
    !active -> listOf(
        Color.Transparent to 0f,
        Color.Transparent to 1f,
    )
    isSunrise -> listOf(
        HeroTheme.sunrise.accent to 0f,
        HeroTheme.sunrise.accentDark to 1f,
    )
    else -> listOf(
        AppColors.primary to 0f,
        AppColors.primaryDark to 1f,
    )
}

/**
 * Shows two page toggles: first with sunset active and sunrise disabled, then with sunrise active
 * and enabled.
 */
@Preview
@Composable
private fun PredictModeTogglePagePreview() {
    SnapwhenTheme {
        Column {
            PredictModeToggle(
                mode = "sunset",
                sunriseEnabled = false,
            )
            PredictModeToggle(
                mode = "sunrise",
                sunriseEnabled = true,
            )
        }
    }
}

private fun Modifier.segmentShadow(
    active: Boolean,
    isHero: Boolean,
    isSunrise: Boolean,
): Modifier {
    // Inactive cells get no shadow.
    if (!active) return this
    val shadowColor = when {
        // Hero shadows use one black tint for both modes at 12dp, while page shadows are tinted
        // per mode at 8dp.
        isHero -> ComponentShadows.black16
        isSunrise -> ComponentShadows.sunrise30
        else -> ComponentShadows.sunset30
    }
    val elevation = if (isHero) 12.dp else 8.dp
    return this.shadow(
        elevation = elevation,
        shape = CircleShape,
        ambientColor = shadowColor,
        spotColor = shadowColor,
    )
}
