/*
 * Draws the home page's top bar as one stateless row with four parts: a location label, a date
 * badge, an optional compact share button and a reset button. The location label and the date
 * badge both call the same sheet-opening callback. All text and colours come in as parameters, and
 * every tap goes straight out through a callback, so the caller owns the state and must pass new
 * values to change what is shown.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.formatDisplayDate
import com.jaltara.snapwhen.domain.util.getShortAddress
import com.jaltara.snapwhen.ui.component.ShareButton
import com.jaltara.snapwhen.ui.component.ShareButtonStyle
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Date

/**
 * Every parameter has a default, so the bar can be called with no arguments: empty address parts,
 * the current time as the date, the share button hidden and callbacks that do nothing. The badge
 * colour defaults read AppTheme.colors at the point where the bar is composed.
 */
@Composable
fun LocationHeaderBar(
    addressCity: String = "",
    addressDistrict: String = "",
    addressPlace: String = "",
    address: String = "",
    selectedDateObj: Date = Date(),
    dateBadgeTextColor: Color = AppTheme.colors.textOrange,
    dateBadgeBg: Color = AppTheme.colors.primaryLighter,
    showShare: Boolean = false,
    onOpenLocationDateSheet: () -> Unit = {},
    onShare: () -> Unit = {},
    onReset: () -> Unit = {}
) {
    // Read once here so that every child below uses the same colour set.
    val colors = AppTheme.colors
    // Only the top and sides get padding. The bottom is 0 dp, so any space below the bar is left
    // to the caller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg,
                bottom = 0.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // weight(1f) gives this group all the width that the badge and buttons leave over, so
        // those controls keep their natural size. indication = null keeps the tap but drops the
        // ripple, and each remembered MutableInteractionSource survives recomposition.
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onOpenLocationDateSheet() },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "📍",
                fontSize = AppDimensions.fontMd
            )
            // The inner weight(1f) with one line and an ellipsis lets a long address be cut off,
            // while the pin and the chevron keep their space.
            Text(
                text = getShortAddress(addressCity, addressDistrict, addressPlace, address),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .padding(start = AppDimensions.spacingXs)
                    .weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "›",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontMd,
                modifier = Modifier.padding(start = 4.dp)
            )
        }
        // 日期徽章
        Box(
            modifier = Modifier
                .padding(start = AppDimensions.spacingSm)
                .background(dateBadgeBg, RoundedCornerShape(AppDimensions.radiusMd))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onOpenLocationDateSheet() }
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Shows whatever formatDisplayDate returns for the Date that was passed in. Tapping
            // anywhere on the padded badge opens the same sheet as the location label.
            Text(
                text = formatDisplayDate(selectedDateObj),
                color = dateBadgeTextColor,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }

        // When this is false nothing is laid out in this spot, so the reset button sits right
        // after the date badge.
        if (showShare) {
            ShareButton(
                style = ShareButtonStyle.COMPACT,
                onShare = { onShare() }

            )
        }

        // 重置按钮
        Box(
            modifier = Modifier
                .padding(start = AppDimensions.spacingSm)
                .size(32.dp)
                .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusMd))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onReset() },
            contentAlignment = Alignment.Center
        ) {
            // The box around this glyph is a fixed 32 dp, so the reset tap target stays square
            // whatever width the glyph has.
            Text(
                text = "↺",
                color = colors.danger,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Preview
@Composable
private fun LocationHeaderBarPreview() {
    // Calls the bar with every default inside SnapwhenTheme, so the preview shows the share button
    // hidden and today's date.
    SnapwhenTheme {
        LocationHeaderBar()
    }
}
