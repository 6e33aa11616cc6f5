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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.domain.util.getMistRiskBgColor
import com.jaltara.snapwhen.domain.util.getMistRiskColor
import com.jaltara.snapwhen.domain.util.getMistRiskEmoji
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Foldable cloud-sea / morning-mist card: altitude axis, risk verdict and factor bars.
@Composable
private fun MistFold(evaluateResult: SunriseEvaluateResult?) {
    val dark = AppTheme.isDark
    val mist = evaluateResult?.morningMist
    // Both colors are computed even when mist is null, so the card always has them. riskColor is
    // shared by the altitude axis and the verdict text.
    val riskColor = hexToColor(getMistRiskColor(mist?.risk, dark))
    val riskBgColor = hexToColor(getMistRiskBgColor(mist?.risk, dark))
    val verdict = mist?.verdict
    // The summary treats probability as a fraction: 0.374 gives Math.round(37.4) = 37, shown as
    // "概率 37%". A missing mist result shows "概率 0%".
    FoldSummaryCard(
        title = "云海与晨雾",
        icon = "\u2601\ufe0f",
        summary = "概率 ${Math.round((mist?.probability ?: 0.0) * 100)}%",
        summaryColor = ComponentPalette.mistInk,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // The axis needs a non-null mist, so it is left out rather than drawn with default
            // values.
            if (mist != null) {
                MistAltitudeAxis(mist, riskColor)
            }
            // Null and empty verdicts both drop this row. Because verdict is a local val, it
            // smart-casts to String below.
            if (!verdict.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingSm)
                        .background(
                            riskBgColor,
                            RoundedCornerShape(AppDimensions.radiusMd)
                        )
                        .padding(
                            start = AppDimensions.spacingSm,
                            top = 6.dp,
                            end = AppDimensions.spacingSm,
                            bottom = 6.dp
                        ),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = getMistRiskEmoji(mist?.risk),
                        fontSize = AppDimensions.fontSm
                    )
                    // weight(1f) gives the verdict the width left after the emoji. Top alignment
                    // keeps the emoji beside the first line when the verdict wraps.
                    Text(
                        text = verdict,
                        color = riskColor,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = AppDimensions.spacingXs)
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm)
            ) {
                // The factor bars always render, using 0.0 when mist is absent, so the card keeps
                // the same layout with or without data.
                MistFactorBar("水汽", mist?.waterVaporScore ?: 0.0)
                MistFactorBar("静稳", mist?.stabilityScore ?: 0.0)
                MistFactorBar("冷却", mist?.coolingScore ?: 0.0)
            }
        }
    }
}
