package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.buildSunsetTimeline
import com.jaltara.snapwhen.domain.util.resolveSunsetArriveBy
import com.jaltara.snapwhen.ui.component.ActionTimeline
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Timeline card of the home result view: a header row and the sunset action
// timeline inside a padded, shadowed card.
@Composable
private fun TimelineCard(evaluateResult: SunsetEvaluateResult) {
    val colors = AppTheme.colors
    // One shape is reused for both shadow and background so their corners line up.
    val cardShape = RoundedCornerShape(AppDimensions.radiusLg)
    // Modifier order matters: the outer padding insets the card before the shadow is drawn, the
    // background shares the shadow's shape, and the final 14.dp padding applies only to the
    // content inside.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm
            )
            .shadow(
                elevation = 6.dp,
                shape = cardShape,
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .background(colors.card, cardShape)
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dp icon size is reused as an sp font size, so the emoji scales with the user's
            // font setting.
            Text("⏰", fontSize = AppDimensions.iconSm.value.sp)
            Text("行动时间轴", modifier = Modifier.padding(start = AppDimensions.spacingXs), color = colors.textPrimary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Bold)
        }
        // The arrive-by time is resolved from the same result the timeline is built from.
        ActionTimeline(
            points = buildSunsetTimeline(evaluateResult, resolveSunsetArriveBy(evaluateResult)),
            visibleCount = 3,
            accentColor = colors.border
        )
    }
}
