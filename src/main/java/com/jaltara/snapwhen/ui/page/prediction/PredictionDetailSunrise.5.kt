package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
internal fun SunriseDawnPanel(
    state: PredictionDetailState
) {
    val colors = AppTheme.colors
    // The result may be null; every field below is read through safe calls and passed on as null
    // rather than throwing.
    val result = state.sunriseEvalResult
    PanelShell(
        title = "晨光时段",
        emoji = "\uD83C\uDF04",
        tint = ComponentScrim.warmSurface,
        accent = ComponentPalette.sunriseDetailInk,
        badge = sunriseDawnBadge(state)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            // Top alignment keeps cells of unequal height level at their first line.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                // Equal weights split each row into two halves, so the cells of both rows line up
                // in columns.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    TimeCell(
                        "蓝调时刻",
                        sunriseDawnBlueHour(state),
                        colors.sky
                    )
                }
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    TimeCell(
                        "黄金时刻",
                        sunriseDawnGoldenHour(state),
                        colors.warning
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    TimeCell(
                        "拍摄窗口",
                        state.formatTimeRange(
                            result?.dawnAnalysis?.shootingWindow?.start,
                            result?.dawnAnalysis?.shootingWindow?.end
                        ),
                        ComponentPalette.sunriseDetailInk
                    )
                }
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // The mist window comes from peakMoment, not dawnAnalysis, so its two bounds
                    // can be null independently of the shooting window.
                    TimeCell(
                        "雾散窗口",
                        state.formatTimeRange(
                            result?.peakMoment?.mistBurnOff?.start,
                            result?.peakMoment?.mistBurnOff?.end
                        ),
                        ComponentPalette.mistInk
                    )
                }
            }
            // An empty description counts as absent, so both null and "" fall back to the fixed
            // text.
            val dawnDesc = result?.dawnAnalysis?.description?.takeIf { it.isNotEmpty() }
                ?: "蓝调时刻先于日出出现，黄金时刻紧随日出之后，两者构图思路不同。"
            PanelDesc(dawnDesc)
        }
    }
}
