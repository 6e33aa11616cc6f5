/*
 * Draws a pill-shaped filter chip that shows either a bare label with a dropdown indicator or,
 * once a value is chosen, the label, a thin divider, the value and a clear glyph. Whether a value
 * counts as chosen comes only from valueText being non-empty. Every callback receives chipKey, so
 * one parent handler can serve several chips. After each layout pass the chip reports its window
 * bounds through onChipMeasured, and the parent can use them to place a dropdown under the chip.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * The chip keeps no state of its own: opened and valueText come from the caller, which must update
 * them after onChipClick or onChipClear for the look to change. onChipMeasured receives the key,
 * the left x, the top y and the bottom y, all in window pixels.
 */
@Composable
fun DropdownFilterChip(
    modifier: Modifier = Modifier,
    label: String = "",
    valueText: String = "",
    opened: Boolean = false,
    chipKey: String = "",
    chipHeight: Dp = 26.dp,
    onChipClick: (String) -> Unit = {},
    onChipClear: (String) -> Unit = {},
    onChipMeasured: (String, Float, Float, Float) -> Unit = { _, _, _, _ -> },
) {
    val colors = AppTheme.colors
    // For example, valueText "无去重" makes the chip active, and an empty valueText leaves it in the
    // plain label-and-indicator form.
    val active = valueText.isNotEmpty()

    val chipShape = CircleShape
    // Reports the chip's window x, top and bottom so a dropdown can be anchored below it
    val coordinateMeasure: (LayoutCoordinates) -> Unit = remember(onChipMeasured, chipKey) {
        { coordinates ->
            val position = coordinates.positionInWindow()
            // The bottom edge is the top plus the measured pixel height, so a chip at y = 120 with
            // a height of 78 px reports 198. Remembering the lambda keyed on the callback and
            // chipKey keeps the same instance across recompositions until either of them changes.
            onChipMeasured(
                chipKey,
                position.x,
                position.y,
                position.y + coordinates.size.height.toFloat(),
            )
        }
    }

    // onGloballyPositioned comes before padding, so the reported bounds span the whole chip.
    // clickable comes before padding and is clipped to the chip shape, so the whole chip reacts to taps.
    Row(
        modifier = modifier
            .height(chipHeight)
            .onGloballyPositioned(coordinateMeasure)
            .background(
                color = if (active) colors.primaryLighter else colors.card,
                shape = chipShape,
            )
            .border(
                width = 1.dp,
                color = when {
                    // An active chip always takes the primaryLight border whatever opened is, so
                    // opened only changes the border of a chip with no value.
                    active -> colors.primaryLight
                    opened -> colors.primaryLight
                    else -> colors.border
                },
                shape = chipShape,
            )
            .clip(chipShape)
            .clickable { onChipClick(chipKey) }
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label is always shown and switches to the orange, medium-weight style when a value
        // is set.
        Text(
            text = label,
            color = if (active) colors.textOrange else colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            fontWeight = if (active) FontWeight.Medium else FontWeight.Normal,
        )

        // Only the active form offers a clear action, so an empty chip can only be clicked to
        // open.
        if (active) {
            // This is a 1 by 9 dp divider at 28% opacity that separates the label from the chosen
            // value.
            Box(
                modifier = Modifier
                    .padding(horizontal = 2.dp)
                    .width(1.dp)
                    .height(9.dp)
                    .alpha(0.28f)
                    .background(colors.textOrange),
            )
            // The value is capped at 84 dp and kept to one line, so a long value ends in an
            // ellipsis and the chip's width stays bounded.
            Text(
                text = valueText,
                color = colors.textOrange,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 84.dp),
            )
            // This glyph has its own clickable inside the chip's clickable, so a tap on it reports
            // onChipClear with chipKey, separately from the chip's onChipClick.
            Text(
                text = "\u00D7",
                color = colors.textOrange,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier
                    .alpha(0.65f)
                    .clickable { onChipClear(chipKey) },
            )
        } else {
            // The indicator turns orange while opened is true, which mirrors the border change for
            // chips with no value.
            Text(
                text = "\u2304",
                color = if (opened) colors.textOrange else colors.textSecondary,
                fontSize = 10.sp,
            )
        }
    }
}

@Composable
@Preview(showBackground = true)
private fun DropdownFilterChipPreview() {
    SnapwhenTheme {
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            // These three chips show the active, empty and opened-but-empty states side by side.
            DropdownFilterChip(label = "时间", valueText = "无去重", opened = false, chipKey = "mode", onChipClick = {}, onChipClear = {})
            DropdownFilterChip(label = "时间", valueText = "", opened = false, chipKey = "time", onChipClick = {}, onChipClear = {})
            DropdownFilterChip(label = "应用", valueText = "抖音", opened = true, chipKey = "app", onChipClick = {}, onChipClear = {})
        }
    }
}
