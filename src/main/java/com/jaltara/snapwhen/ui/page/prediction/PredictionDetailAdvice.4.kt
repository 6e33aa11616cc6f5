package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Disclaimer card shown under the prediction advice: an info icon and a line of scoring disclaimer text.
@Composable
fun DisclaimerCard(
    state: PredictionDetailState
) {
    val colors = AppTheme.colors

    // 轻量免责说明
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(colors.backgroundSecondary)
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top
    ) {
        // With the Row's top alignment, the icon stays beside the first line when the disclaimer
        // wraps.
        Text(
            text = "ℹ️",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm
        )
        // Both strings are identical apart from the sunrise or sunset glow word, chosen by
        // isSunriseRecord. weight(1f) gives the text only the width left after the icon, so long
        // text wraps instead of pushing the icon out.
        Text(
            text = if (state.isSunriseRecord) {
                "评分基于气象数据与AI模型综合分析，仅供参考。实际朝霞效果受多种因素影响，请以实际观测为准。"
            } else {
                "评分基于气象数据与AI模型综合分析，仅供参考。实际晚霞效果受多种因素影响，请以实际观测为准。"
            },
            modifier = Modifier.weight(1f),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            lineHeight = 22.sp
        )
    }
}
