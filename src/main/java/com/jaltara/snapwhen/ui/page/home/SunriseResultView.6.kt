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
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.domain.util.getSunriseSceneTagEmoji
import com.jaltara.snapwhen.domain.util.getSunriseSceneTagName
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme

// Scene fitness card: its summary, and a column of score bars followed by a row of tags.
@Composable
private fun SceneFitnessFold(evaluateResult: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    val sunriseAccent = HeroTheme.sunrise.accent
    val sunriseAccentDark = HeroTheme.sunrise.accentDark
    val sunriseAccentLight = HeroTheme.sunrise.accentLight
    // This is null when either the result or its fitness is missing, and each bar below then falls
    // back to a score of 0.0.
    val sceneFitness = evaluateResult?.sceneFitness

    // The summary receives the whole result, which may be null here.
    FoldSummaryCard(
        title = "场景适配评分",
        icon = "🎯",
        summary = sceneFitnessSummary(evaluateResult),
        summaryColor = sunriseAccentDark
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every bar except the mist one always renders, so a missing score shows as an empty
            // bar rather than hiding the scene.
            SceneBarRow(
                label = "朝霞",
                score = sceneFitness?.fireCloudScore ?: 0.0,
                colorStart = AppColors.danger,
                colorEnd = sunriseAccent
            )
            SceneBarRow(
                label = "日出圆盘",
                score = sceneFitness?.sunDiscScore ?: 0.0,
                colorStart = sunriseAccentLight,
                colorEnd = sunriseAccentDark
            )
            // The sea-of-clouds bar only applies when morning mist is assessed as applicable
            if (evaluateResult?.morningMist?.applicable == true) {
                SceneBarRow(
                    label = "云海晨雾",
                    score = sceneFitness?.seaOfCloudsScore ?: 0.0,
                    colorStart = ComponentPalette.mistInk,
                    colorEnd = ComponentPalette.mistLight
                )
            }
            SceneBarRow(
                label = "剪影",
                score = sceneFitness?.silhouetteScore ?: 0.0,
                colorStart = sunriseAccent,
                colorEnd = ComponentPalette.sceneSilhouetteEnd
            )
            SceneBarRow(
                label = "延时",
                score = sceneFitness?.timelapseScore ?: 0.0,
                colorStart = sunriseAccentLight,
                colorEnd = sunriseAccent
            )
            val sceneTags = evaluateResult?.sceneTags
            // A null or empty tag list draws no row at all, which also drops the row's top
            // spacing.
            if (!sceneTags.isNullOrEmpty()) {
                Row(
                    modifier = Modifier.padding(top = AppDimensions.spacingSm),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Tags are placed in list order in a single non-wrapping row.
                    sceneTags.forEach { tag ->
                        val text = "${getSunriseSceneTagEmoji(tag)}${getSunriseSceneTagName(tag)}"
                        // Modifier order matters here. The first padding sits outside the
                        // background, so chips are spaced 4dp apart without the gap being tinted.
                        // The padding after background insets the text inside the tinted chip.
                        // Swapping them would fold the gap into the chip.
                        Text(
                            text = text,
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .background(
                                    colors.primaryLighter,
                                    RoundedCornerShape(
                                        AppDimensions.radiusSm
                                    )
                                )
                                .padding(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
                            fontSize = AppDimensions.fontXs,
                            color = sunriseAccentDark
                        )
                    }
                }
            }
        }
    }
}
