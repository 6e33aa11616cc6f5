package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun SunriseCloudLegend(
    label: String,
    value: Double,
    color: Color
) {
    val colors = AppTheme.colors

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(color)
        )

        // Weight 1 fills the row, pushing the percentage to the end.
        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .padding(start = 6.dp),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm
        )

        // Math.round returns a Long, so dividing by 100 is integer division and drops the
        // fraction. For example, value 37.456 gives round(3745.6) = 3746, then 3746 / 100 = 37,
        // shown as "37%".
        Text(
            text = (Math.round(100 * value) / 100).toString() + "%",
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * A null list counts as empty. At most the first four names become swatches. With no names, three
 * fixed theme colours are shown.
 */
private fun sunriseColorSwatches(primaryColors: List<String>?): List<Color> {
    val names = primaryColors ?: emptyList()
    if (names.isNotEmpty()) {
        return names.take(4).map { cssColor(colorNameToHex(it)) }
    }

    return listOf(
        AppColors.danger,
        AppColors.primary,
        ComponentPalette.warmYellow
    )
}

private fun sunriseWakeUpAtText(state: PredictionDetailState): String {
    val wakeUpAt = state.sunriseEvalResult?.wakeUpAdvice?.wakeUpAt ?: ""
    return if (wakeUpAt.isNotEmpty()) "起床 $wakeUpAt" else "提前设好闹钟"
}

private fun sunriseVisibleText(state: PredictionDetailState): String {
    val visibleSunriseTime = state.sunriseEvalResult?.visibleSunriseTime ?: ""
    val sunriseTime = state.sunriseEvalResult?.sunriseTime ?: ""
    // The visible time is shown only when it is present and differs from the sunrise time.
    // Otherwise the generic label is used.
    return if (visibleSunriseTime.isNotEmpty() && visibleSunriseTime != sunriseTime) {
        "可见 $visibleSunriseTime"
    } else {
        "跃出地平线"
    }
}
