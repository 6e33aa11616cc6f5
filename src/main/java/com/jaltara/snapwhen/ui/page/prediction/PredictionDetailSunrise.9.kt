package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Morning panel of the sunrise section: near-ground clarity metrics followed by
// the list of sunrise risk items.
@Composable
fun SunriseMorningPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    // With no sunrise evaluation this is null, and every metric below falls back to 0, so missing
    // data renders as "0%", "0.0℃" and "0.0km", the same as real zeros.
    val c = state.sunriseEvalResult?.nearGroundClarity
    PanelShell(
        title = "晨间条件与体感",
        icon = "🌤️",
        headerBg = ComponentPalette.morningBlueSurface,
        headerColor = ComponentPalette.morningBlueInk,
        badgeText = sunriseMorningBadge(state),
        badgeColor = ComponentPalette.morningBlueInk
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(AppDimensions.radiusMd))
                    .background(colors.backgroundSecondary).padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                // Humidity is rounded to a whole percent, for example 87.6 shows as "88%". The
                // other two metrics keep one decimal through fmt1.
                SunriseMetricMini("相对湿度", "${Math.round(c?.relativeHumidity ?: 0.0)}%")
                SunriseMetricMini("露点差", "${fmt1(c?.dewPointSpread ?: 0.0)}℃")
                SunriseMetricMini("能见度", "${fmt1(c?.visibilityKm ?: 0.0)}km")
            }
            sunriseRiskItems(state).forEachIndexed { i, item ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = if (i == 0) 0.dp else AppDimensions.spacingSm)
                        .clip(RoundedCornerShape(AppDimensions.radiusMd))
                        .background(if (item.warn) colors.warningBg else colors.skyLighter)
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    Text(text = item.icon, fontSize = AppDimensions.fontSm)
                    Text(
                        text = item.text,
                        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
                        color = colors.textSecondary, fontSize = AppDimensions.fontXs, lineHeight = 17.sp
                    )
                }
            }
        }
        PanelDesc("露点差小于 2℃ 时镜头极易结露；低温会显著缩短电池续航，凌晨出行请提前备好保暖与备用电源。")
    }
}
