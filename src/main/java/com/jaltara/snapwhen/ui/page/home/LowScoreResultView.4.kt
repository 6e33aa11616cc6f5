package com.jaltara.snapwhen.ui.page.home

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Probability bar: a gradient background row with the emoji, the label,
// the percentage, and the level badge.
@Composable
private fun ProbabilityBar(probabilityLabel: String, probabilityEmoji: String, probability: Int) {
    val colors = AppTheme.colors
    // The divisor 100.0 forces floating-point division, so 42 becomes 0.42; the helpers below all
    // take this fraction.
    val p = probability / 100.0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .angledGradientBackground(
                angleDeg = 90f,
                stops = listOf(ComponentPalette.lowScoreBarFrom to 0f, ComponentPalette.lowScoreBarTo to 1f),
                shape  = RoundedCornerShape(AppDimensions.radiusMd),
            )
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        Text(probabilityEmoji, fontSize = 15.sp)
        // weight(1f) lets the label take the leftover width, which pushes the percentage and badge
        // to the right end of the bar.
        Text(
            probabilityLabel,
            color      = colors.textPrimary,
            fontSize   = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            modifier   = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
        )
        Text(
            "${probabilityPercent(p)}%",
            color      = colors.danger,
            fontSize   = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
        )
        // Modifier order sets the spacing here: the first padding is an outer gap kept clear of
        // the badge colour, and the padding after background is the inner space around the text
        // inside the pill.
        Text(
            text     = probabilityLevelText(p),
            color    = Color.White,
            fontSize = 10.sp,
            modifier = Modifier
                .padding(start = AppDimensions.spacingXs)
                .background(hexToColor(probabilityLevelColor(p)), RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}
