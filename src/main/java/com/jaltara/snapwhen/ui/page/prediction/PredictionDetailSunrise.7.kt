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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.getMistRiskBgColor
import com.jaltara.snapwhen.domain.util.getMistRiskColor
import com.jaltara.snapwhen.domain.util.getMistRiskEmoji
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
fun SunriseMistPanel(state: PredictionDetailState) {
    val palette = ComponentPalette
    val c = AppTheme.colors
    val isDark = AppTheme.isDark
    val r = state.sunriseEvalResult
    val mist = r?.morningMist

    // The badge treats probability as a fraction and rounds it to a whole percent, so 0.437 shows
    // as "概率 44%". A missing result shows "概率 0%".
    PanelShell(
        title = "云海与晨雾",
        icon = "☁️",
        accent = palette.mistSurface,
        accentText = palette.mistInk,
        badgeText = "概率 ${Math.round((mist?.probability ?: 0.0) * 100)}%",
        badgeColor = palette.mistInk,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            val verdict = mist?.verdict
            // The verdict row is skipped when the verdict is null or empty. Risk colours and the
            // emoji are still looked up with a risk that may be null.
            if (!verdict.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(AppDimensions.radiusMd))
                        .background(cssColor(getMistRiskBgColor(mist?.risk, isDark)))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(getMistRiskEmoji(mist?.risk), fontSize = AppDimensions.fontSm)
                    // The verdict takes the width left after the emoji, so long text wraps while
                    // the emoji stays at the top.
                    Text(
                        verdict,
                        modifier = Modifier.weight(1f),
                        color = cssColor(getMistRiskColor(mist?.risk, isDark)),
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 17.sp,
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Missing factor scores are drawn as 0.0, so all three bars still appear.
                SunriseMistFactorBar("水汽", mist?.waterVaporScore ?: 0.0)
                SunriseMistFactorBar("静稳", mist?.stabilityScore ?: 0.0)
                SunriseMistFactorBar("冷却", mist?.coolingScore ?: 0.0)
            }
        }
        // Null or empty advice falls back to the fixed explanation of the three conditions.
        PanelDesc(mist?.advice?.takeIf { it.isNotEmpty() } ?: "云海形成依赖充足水汽、静稳层结与夜间辐射冷却三个条件同时成立。")
    }
}
