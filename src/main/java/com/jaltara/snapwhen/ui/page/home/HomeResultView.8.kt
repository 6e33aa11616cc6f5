package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppTheme

// Fold card listing the per-scene fitness scores; missing scores show as 0.
@Composable
private fun SceneFitnessFold(result: SunsetEvaluateResult?) {
    val c = AppTheme.colors
    FoldSummaryCard(
        title = "场景适配评分",
        emoji = "🎯",
        summary = sceneFitnessSummary(result),
        accentColor = c.textOrange
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // All four rows render even when result or sceneFitness is null, so the card keeps the
            // same layout before any evaluation exists.
            SceneBarRow("火烧云", result?.sceneFitness?.fireCloudScore ?: 0.0, c.danger, c.primary)
            SceneBarRow("落日圆盘", result?.sceneFitness?.sunDiscScore ?: 0.0, c.primaryLight, c.primaryDark)
            // Unlike the other rows, the second colour here comes from ComponentPalette rather
            // than AppTheme, so it does not follow theme changes through c.
            SceneBarRow("剪影", result?.sceneFitness?.silhouetteScore ?: 0.0, c.primary, ComponentPalette.sceneSilhouetteEnd)
            SceneBarRow("延时", result?.sceneFitness?.timelapseScore ?: 0.0, c.primaryLight, c.primary)
        }
    }
}
