package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * If sunriseEvalResult or its cloudAnalysis is null, every layer falls back to 0 instead of hiding
 * the panel.
 */
@Composable
fun SunriseCloudPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val r = state.sunriseEvalResult
    val cloud = r?.cloudAnalysis
    // The badge rounds low cloud to a whole percent (37.6 shows as 38%); with no analysis it reads
    // 0%.
    PanelShell("云层分析", "☁️", colors.skyLighter, colors.sky, "低云 ${Math.round(cloud?.low ?: 0.0)}%", sunriseLowCloudColor(state)) {
        Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd), verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingLg), verticalAlignment = Alignment.CenterVertically) {
                // Layer percentages are scaled to fractions for the chart (low 40 becomes 0.4),
                // while total is passed unscaled.
                CloudDonutChart((cloud?.high ?: 0.0) / 100.0, (cloud?.mid ?: 0.0) / 100.0, (cloud?.low ?: 0.0) / 100.0, cloud?.total ?: 0.0)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm), horizontalAlignment = Alignment.Start) {
                    SunriseCloudLegend("高云", cloud?.high ?: 0.0, colors.sky)
                    SunriseCloudLegend("中云", cloud?.mid ?: 0.0, colors.primary)
                    SunriseCloudLegend("低云", cloud?.low ?: 0.0, colors.skyLight)
                }
            }
            val verdict = cloud?.verdict
            // The verdict line is skipped when it is null or empty.
            if (!verdict.isNullOrEmpty()) {
                Text(text = verdict, modifier = Modifier.fillMaxWidth(), color = colors.textSecondary, fontSize = AppDimensions.fontSm)
            }
        }
        PanelDesc("低云直接决定东方地平线是否被压制：低云越少，朝霞与日出圆盘越有机会；高云适量则有利于染红。")
    }
}
