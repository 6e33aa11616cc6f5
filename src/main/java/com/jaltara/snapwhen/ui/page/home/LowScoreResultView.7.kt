package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Calendar
import java.util.Date

// Card on the low-score result screen offering three alternative plans:
// another date, another spot, or learning tips.
@Composable
private fun PlanCard(
    planDateDesc: String,
    planSpotDesc: String,
    planTipsDesc: String,
    onCheckFuture: (Date) -> Unit,
    onNearbySpots: () -> Unit,
    onReviewTips: () -> Unit,
) {
    // The 6.dp shadow is applied before the background so it follows the same rounded shape.
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, top = AppDimensions.spacingSm, bottom = 0.dp)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft,
            )
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "🧭", fontSize = AppDimensions.fontSm)
            Text(
                text = "不如换个计划",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
            )
        }
        // Top alignment keeps the three cells level when their descriptions wrap to different line
        // counts.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm),
            verticalAlignment = Alignment.Top,
        ) {
            // Each cell has weight 1f, so the three share the row width equally.
            PlanCell(
                index = 0,
                icon = "📅",
                title = "换日子",
                desc = planDateDesc,
                arrow = "查未来 ›",
                modifier = Modifier.weight(1f),
                // Opens the future check starting from tomorrow
                action = remember(onCheckFuture) {
                    {
                        // Tomorrow is computed when the cell is tapped, not when the card is
                        // composed, so a screen left open past midnight still gets the right day.
                        // Calendar.getInstance() uses the device's default time zone.
                        val calendar = Calendar.getInstance()
                        // Calendar.add carries into month and year, so Dec 31 becomes Jan 1 of the
                        // next year. The current time of day is kept, not reset to midnight.
                        calendar.add(Calendar.DAY_OF_MONTH, 1)
                        val tomorrow = calendar.time
                        onCheckFuture(tomorrow)
                    }
                },
            )
            PlanCell(
                index = 1,
                icon = "📍",
                title = "换机位",
                desc = planSpotDesc,
                arrow = "拍摄地 ›",
                modifier = Modifier.weight(1f),
                action = onNearbySpots,
            )
            PlanCell(
                index = 2,
                icon = "📖",
                title = "攒经验",
                desc = planTipsDesc,
                arrow = "学技巧 ›",
                modifier = Modifier.weight(1f),
                action = onReviewTips,
            )
        }
    }
}
