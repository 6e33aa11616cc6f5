package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.domain.util.buildSunriseTimeline
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions

// The timeline card: a padded, shadowed column with a title row and the action timeline.
@Composable
private fun TimelineCard(evaluateResult: SunriseEvaluateResult) {
    val colors = com.jaltara.snapwhen.ui.theme.AppTheme.colors

    // Modifier order matters here. The outer padding comes first, so it leaves a margin outside
    // the shadow. The shadow comes before the clip, so it is drawn outside the rounded shape
    // rather than cut off. The clip comes before the background, so the card colour fills only the
    // rounded corners. The last padding insets the content inside the card.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .shadow(
                6.dp,
                androidx.compose.foundation.shape.RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp)
    ) {
        // ⏰ 行动时间轴 header
        androidx.compose.foundation.layout.Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // iconSm is a Dp, and its bare number is reused as sp. For example, 16.dp becomes
            // 16.sp, so the emoji scales with the user's font size.
            Text(text = "⏰", fontSize = AppDimensions.iconSm.value.sp)
            Text(
                text = "行动时间轴",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }

        // The timeline is derived from evaluateResult each time this card composes.
        val timelineResult = buildSunriseTimeline(evaluateResult)
        com.jaltara.snapwhen.ui.component.ActionTimeline(
            timelineResult,
            dotSizeDp = 3,
            lineColor = colors.border
        )
    }
}
