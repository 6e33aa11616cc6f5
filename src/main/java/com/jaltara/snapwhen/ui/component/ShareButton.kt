/*
 * Draws a tappable share icon in a fixed-size box whose look depends on the chosen style, and
 * calls the caller's callback on click. One interaction source feeds both the click handler and
 * the pressed-state reader, so holding the button runs two short animations that dim and shrink
 * it.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

@Composable
fun ShareButton(
    modifier: Modifier = Modifier,
    style: ShareButtonStyle = ShareButtonStyle.COMPACT,
    icon: ImageVector = Icons.Filled.Share,
    onShare: () -> Unit = {},
) {
    val colors = AppTheme.colors
    val isCompact = style == ShareButtonStyle.COMPACT
    // Kept across recompositions by remember, and it must be the same source given to clickable
    // below, or pressed would never turn true.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Fades to 85% opacity over 120 ms while held, then back to full.
    val pressAlpha by animateFloatAsState(
        targetValue = if (pressed) 0.85f else 1f,
        animationSpec = tween(120),
        label = "shareAlpha",
    )
    // Shrinks to 92% while held; scale only affects drawing, so the layout keeps its 32 or 40 dp.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.92f else 1f,
        animationSpec = tween(120),
        label = "shareScale",
    )

    // Padding comes before size, so the compact start gap sits outside the box; alpha and scale
    // come before background, so the tinted fill fades and shrinks with the icon. With indication
    // null, these animations are the only press feedback.
    val containerModifier = modifier
        .padding(start = if (isCompact) AppDimensions.spacingSm else 0.dp)
        .size(if (isCompact) 32.dp else 40.dp)
        .alpha(pressAlpha)
        .scale(pressScale)
        .background(
            color = if (isCompact) colors.primaryLighter else Color.Transparent,
            shape = RoundedCornerShape(if (isCompact) AppDimensions.radiusMd else 0.dp),
        )
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onShare,
        )

    Box(
        modifier = containerModifier,
        contentAlignment = Alignment.Center,
    ) {
        // Compact puts a 16 dp primary-tinted icon on a rounded light fill; plain uses a 20 dp
        // text-colored icon with no fill.
        Icon(
            imageVector = icon,
            contentDescription = "分享",
            modifier = Modifier.size(if (isCompact) 16.dp else 20.dp),
            tint = if (isCompact) colors.primary else colors.textPrimary,
        )
    }
}

@Composable
@Preview
private fun ShareButtonPreview() {
    SnapwhenTheme {
        // Uses all defaults: compact style, share icon and a callback that does nothing.
        ShareButton()
    }
}
