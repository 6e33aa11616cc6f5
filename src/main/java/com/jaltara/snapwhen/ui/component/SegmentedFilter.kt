/*
 * Draws a pill-shaped segmented selector: a rounded track, a raised thumb that slides under the
 * selected option, and a row of equal-width text labels. The selection is not stored here. The
 * caller passes selectedValue and receives taps through onSelectedChange, so the thumb moves only
 * once the caller feeds the new value back. The thumb's position and width come from the measured
 * width and animate over 220 ms, while label colour and weight switch at once.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

@Composable
fun SegmentedFilter(
    options: List<SegmentedFilterOption>,
    selectedValue: String,
    modifier: Modifier = Modifier,
    barHeight: Dp = 32.dp,
    fontSize: TextUnit = 12.5.sp,
    onSelectedChange: (String) -> Unit = {},
) {
    val colors = AppTheme.colors
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(barHeight)
    ) {
        // This is -1 when selectedValue matches no option. If values repeat, the first match
        // places the thumb, but every option with that value is styled as selected.
        val selectedIndex = options.indexOfFirst { it.value == selectedValue }
        val trackPadding = 3.dp
        // Example: a 300dp width with five options gives (300 − 6) / 5 = 58.8dp per segment. An
        // empty list yields 0dp, so there is no division by zero.
        val thumbWidth = if (options.isEmpty()) 0.dp else (maxWidth - trackPadding * 2) / options.size
        // Continuing the example, index 2 gives 3 + 58.8 × 2 = 120.6dp. That is where the Row's
        // third cell starts, because the Row is inset by the same 3dp.
        val targetOffset = if (selectedIndex < 0) 0.dp else trackPadding + (thumbWidth * selectedIndex)
        val animatedOffset by animateDpAsState(
            targetValue = targetOffset,
            animationSpec = tween(220),
            label = "segmentedFilterThumbOffset"
        )
        // The width animates too, so a change in measured width or option count slides the thumb
        // rather than making it jump.
        val animatedThumbWidth by animateDpAsState(
            targetValue = thumbWidth,
            animationSpec = tween(220),
            label = "segmentedFilterThumbWidth"
        )

        // The track is emitted first, so the thumb and the labels draw on top of it in Box
        // stacking order.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundSecondary, CircleShape)
        )
        // With no matching option, no thumb is drawn and every label keeps its unselected styling.
        if (selectedIndex >= 0 && options.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .offset(x = animatedOffset, y = trackPadding)
                    .width(animatedThumbWidth)
                    .height(barHeight - trackPadding * 2)
                    .shadow(6.dp, CircleShape, ambientColor = ComponentShadows.floating, spotColor = ComponentShadows.floating)
                    .background(colors.card, CircleShape)
            )
        }
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(trackPadding)
        ) {
            options.forEach { option ->
                val selected = option.value == selectedValue
                // This is remembered per call position inside forEach. It is paired with a null
                // indication below, so taps show no ripple or other press feedback.
                val interactionSource = remember { MutableInteractionSource() }
                Text(
                    text = option.label,
                    color = if (selected) colors.textPrimary else colors.textTertiary,
                    fontSize = fontSize,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = { onSelectedChange(option.value) }
                        )
                )
            }
        }
    }
}

@Preview
@Composable
private fun SegmentedFilterPreview() {
    SnapwhenTheme {
        SegmentedFilter(
            options = listOf(
                SegmentedFilterOption("all", "全部"),
                SegmentedFilterOption("today", "今天"),
                SegmentedFilterOption("week", "本周"),
                SegmentedFilterOption("month", "本月"),
                SegmentedFilterOption("year", "本年")
            ),
            selectedValue = "week",
            onSelectedChange = {},
            modifier = Modifier.padding(16.dp)
        )
    }
}
