package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws one sunrise plan cell: an icon and title row, a description and an
// arrow label, all inside a clickable, clipped and tinted box.
@Composable
private fun RowScope.SunrisePlanCell(
    index: Int,
    icon: String,
    title: String,
    desc: String,
    arrow: String,
    action: () -> Unit
) {
    val colors = AppTheme.colors
    // Modifier order matters here. The first start padding sits outside the clip and tint, so it
    // forms the gap between cells, and the cell at index 0 gets none. Because clickable comes
    // after the inner padding, taps in that inner band don't trigger action.
    Column(
        modifier = Modifier
            .weight(1f)
            .height(112.dp)
            .padding(start = if (index == 0) 0.dp else 9.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.primaryLighter)
            .padding(start = 10.dp, top = AppDimensions.spacingMd, end = 10.dp, bottom = AppDimensions.spacingMd)
            .clickable(onClick = action),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = icon, fontSize = AppDimensions.fontXs)
            Text(
                text = title,
                modifier = Modifier.padding(start = 4.dp),
                color = colors.textOrange,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }
        // The weight takes whatever height is left in the fixed 112dp cell, which keeps the arrow
        // label at the bottom. Three 16sp lines allow at most 48sp of text before the ellipsis.
        Text(
            text = desc,
            modifier = Modifier
                .weight(1f)
                .padding(top = 4.dp),
            color = colors.textTertiary,
            fontSize = 10.sp,
            lineHeight = 16.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = arrow,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = colors.textOrange,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
