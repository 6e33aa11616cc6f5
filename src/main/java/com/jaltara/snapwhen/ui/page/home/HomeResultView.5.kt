package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.TimelinessView
import com.jaltara.snapwhen.ui.theme.AppDimensions

// Draws one timeliness row with an accent bar, an icon, a title and an optional subtitle.
// Nothing is drawn when there is no timeliness view.
@Composable
private fun TimelinessBar(view: TimelinessView?) {
    if (view == null) return
    val shape = RoundedCornerShape(AppDimensions.radiusMd)
    // Clipping before the background rounds both the fill and the left accent bar. The
    // IntrinsicSize.Min height fixes the row to its content height, so the bar's fillMaxHeight
    // spans exactly the text block instead of the parent's maximum height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .clip(shape)
            .background(hexToColor(view.bgColor))
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧色条
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(hexToColor(view.accentColor))
        )
        Column(
            modifier = Modifier.padding(horizontal = AppDimensions.spacingMd, vertical = 8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = view.icon,
                    fontSize = AppDimensions.fontSm
                )
                // The weight gives the title all the width left after the icon, so a long title
                // wraps beside the icon rather than pushing it. Highlighted views get a bold title
                // instead of medium.
                Text(
                    text = view.title,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingXs),
                    color = hexToColor(view.textColor),
                    fontSize = AppDimensions.fontSm,
                    fontWeight = if (view.highlight) FontWeight.Bold else FontWeight.Medium
                )
            }
            // An empty subtitle is skipped entirely, so no extra 2.dp top gap appears under the
            // title.
            if (view.subtitle.isNotEmpty()) {
                Text(
                    text = view.subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = hexToColor(view.subTextColor),
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
