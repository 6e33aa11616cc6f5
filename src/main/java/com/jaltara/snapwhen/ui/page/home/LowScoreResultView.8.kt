package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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

// A single plan cell with its icon, title, description and arrow.
@Composable
private fun PlanCell(
    index: Int,
    icon: String,
    title: String,
    desc: String,
    arrow: String,
    modifier: Modifier = Modifier,
    action: () -> Unit,
) {
    val colors = AppTheme.colors
    // Modifier order matters here. The leading gap is applied before clip, background and
    // clickable, so it stays outside the rounded card and cannot be tapped. The inner padding
    // comes after clickable, so it is part of the tap area. Within the fixed 112.dp height, the
    // description takes all leftover space through weight(1f). This pins the arrow to the bottom
    // and leaves up to 3 lines of 16.sp (48.sp) before ellipsis.
    Column(
        modifier = Modifier
            .then(modifier)
            .height(112.dp)
            // the first cell has no leading gap
            .padding(start = if (0 == index) 0.dp else 9.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.primaryLighter)
            .clickable(onClick = action)
            .padding(
                start = 10.dp,
                top = AppDimensions.spacingMd,
                end = 10.dp,
                bottom = AppDimensions.spacingMd,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // icon + title in one line
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = icon,
                fontSize = AppDimensions.fontXs,
            )
            // This 4.dp start padding is the only gap between icon and title.
            Text(
                text = title,
                modifier = Modifier.padding(
                    start = 4.dp,
                ),
                color = colors.textOrange,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold,
            )
        }

        // description
        Text(
            text = desc,
            modifier = Modifier
                .weight(1f)
                .padding(top = 4.dp),
            color = colors.textTertiary,
            fontSize = 10.sp,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )

        // arrow at the bottom
        Text(
            text = arrow,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = colors.textOrange,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
