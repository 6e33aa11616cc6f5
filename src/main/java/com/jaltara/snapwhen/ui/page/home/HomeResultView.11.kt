package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.domain.util.getBestSceneScore
import com.jaltara.snapwhen.domain.util.getSceneName
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun SceneBarRow(label: String, score: Double, colorStart: Color, colorEnd: Color) {
    val palette = AppTheme.colors
    val barShape = RoundedCornerShape(AppDimensions.radiusFull)
    // Scores run 0–100, so 73.5 becomes a 0.735 fill; values below 0 or above 100 are clamped so
    // the fill never leaves the track.
    val fraction = (score / 100.0).toFloat().coerceIn(0f, 1f)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.width(60.dp),
            color = palette.textSecondary,
            fontSize = AppDimensions.fontSm
        )
        // The bar takes whatever width remains after the fixed 60dp label and 32dp score.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingXs, end = AppDimensions.spacingXs),
            contentAlignment = Alignment.CenterStart
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .clip(barShape)
                    .background(palette.gaugeTrack)
            )
            // Drawn after the track in the same CenterStart box, so the partial fill overlays the
            // track from its left edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(10.dp)
                    .clip(barShape)
                    .angledGradientBackground(
                        angleDegrees = 90f,
                        colorStops = listOf(colorStart to 0f, colorEnd to 1f),
                        shape = barShape
                    )
            )
        }
        // A fixed, right-aligned width keeps scores lined up across rows.
        Text(
            text = "${scoreText(score)}分",
            modifier = Modifier.width(32.dp),
            color = palette.textSecondary,
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.End
        )
    }
}

private fun sceneFitnessSummary(result: SunsetEvaluateResult?): String {
    // A null result, missing sceneFitness and a null or empty bestScene all give the same
    // placeholder.
    if (result == null) return "暂无适配场景"
    val bestScene = result.sceneFitness?.bestScene
    if (bestScene.isNullOrEmpty()) return "暂无适配场景"
    return "最适配 ${getSceneName(bestScene)} ${scoreText(getBestSceneScore(result))}分"
}

private fun burnskySummary(result: SunsetEvaluateResult?): String {
    // A null or empty intensity name falls back to the "no notable burn" label.
    val intensity = result?.burnskyIntensity?.name.orEmpty().ifEmpty { "无明显烧天" }
    val hueText = describeColorPalette(result?.colorPrediction?.primaryColors)
    // The separator is added only when there is hue text, so the summary never ends in " · ".
    return if (hueText.isEmpty()) intensity else "$intensity · $hueText"
}

private fun colorSwatches(result: SunsetEvaluateResult?): List<Color> {
    val primaryColors = result?.colorPrediction?.primaryColors.orEmpty()
    if (primaryColors.isNotEmpty()) {
        // At most four swatches are shown, even when more colors are predicted.
        return primaryColors.take(4).map { name -> hexToColor(colorNameToHex(name)) }
    }
    // Used when primaryColors is null or empty.
    return listOf(AppColors.danger, AppColors.primary, ComponentPalette.warmYellow)
}

private fun colorToneText(result: SunsetEvaluateResult?): String {
    return describeColorPalette(result?.colorPrediction?.primaryColors)
}
