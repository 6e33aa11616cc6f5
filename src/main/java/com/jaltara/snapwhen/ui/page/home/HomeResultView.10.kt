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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Builds the pre-shoot risk fold card and lists each risk item as a row.
@Composable
private fun RiskFold(evaluateResult: SunsetEvaluateResult) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    val risks = riskItems(evaluateResult, dark)
    // The summary text and alert flag both depend on whether the list is empty; an empty list
    // gives the no-risk summary and an empty body.
    FoldSummaryCard(
        title = "拍摄前提与风险",
        icon = "⚠️",
        summary = if (risks.isNotEmpty()) "⚠ ${risks.size} 项注意" else "无特别风险",
        summaryAlert = risks.isNotEmpty(),
        initiallyExpanded = false,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only rows after the first get top spacing, so gaps fall between rows, not above the
            // list. This padding comes before background, so the gap stays untinted; the padding
            // after background sits inside the tinted shape.
            risks.forEachIndexed { index, risk ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = if (index == 0) 0.dp else AppDimensions.spacingSm)
                            .background(
                                if (risk.warn) colors.warningBg else colors.skyLighter,
                                RoundedCornerShape(
                                    AppDimensions.radiusMd,
                                ),
                            )
                            .padding(
                                start = AppDimensions.spacingSm,
                                top = 7.dp,
                                end = AppDimensions.spacingSm,
                                bottom = 7.dp,
                            ),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(risk.icon, fontSize = AppDimensions.fontSm)
                    // weight(1f) gives the text the width left after the icon, so long text wraps
                    // instead of pushing the icon out of the row.
                    Text(
                        text = risk.text,
                        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                        lineHeight = 16.sp,
                    )
                }
            }
        }
    }
}
