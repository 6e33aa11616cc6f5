package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Calendar
import java.util.Date

/** 低分卡底部应对方案三件套卡片——
 *  换日子→查未来、换机位→看周边、攒经验→学技巧。 */
@Composable
private fun SunrisePlanCard(
    planDateDesc: String,
    planSpotDesc: String,
    planTipsDesc: String,
    onCheckFuture: (Date) -> Unit,
    onNearbySpots: () -> Unit,
    onReviewTips: () -> Unit,
) {
    val colors = AppTheme.colors
    // Modifier order matters. The shadow comes before the clip so it draws outside the rounded
    // corners. The clip comes before the background so the fill is rounded. The 14.dp padding
    // comes last so it insets content inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg, bottom = 0.dp)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                clip = false,
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "🧭",
                fontSize = AppDimensions.fontSm
            )
            Text(
                text = "不如换个计划",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }
        // Indexes 0 to 2 follow the left-to-right order of the cells.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm),
            verticalAlignment = Alignment.Top
        ) {
            // The lambda is remembered against onCheckFuture, so it keeps the same identity across
            // recompositions until the callback changes.
            SunrisePlanCell(
                index = 0, icon = "📅", title = "换日子",
                desc = planDateDesc, arrow = "查未来 ›",
                action = remember(onCheckFuture) {
                    // 以明天的日期查询
                    { val calendar = Calendar.getInstance()
                        // The date is computed when tapped, not at composition, so it stays
                        // current. Adding one DATE keeps the time of day and rolls over month and
                        // year ends, e.g. Dec 31 becomes Jan 1.
                        calendar.add(Calendar.DATE, 1)
                        onCheckFuture(calendar.time) }
                }
            )
            SunrisePlanCell(
                index = 1, icon = "📍", title = "换机位",
                desc = planSpotDesc, arrow = "拍摄地 ›",
                action = onNearbySpots
            )
            SunrisePlanCell(
                index = 2, icon = "📖", title = "攒经验",
                desc = planTipsDesc, arrow = "学技巧 ›",
                action = onReviewTips
            )
        }
    }
}
