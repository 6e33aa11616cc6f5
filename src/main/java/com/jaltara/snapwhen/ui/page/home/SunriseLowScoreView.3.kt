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

/*
 * Draws the sunrise probability bar: gradient background, emoji, label,
 * percentage and a coloured level badge.
 */
@Composable
private fun SunriseProbabilityBar(
    probabilityLabel: String,
    probabilityEmoji: String,
    probability: Double
) {
    val colors = AppTheme.colors

    // The stops at 0f and 1f spread the two palette colours across the whole length of the bar.
    val barGradient = listOf(
        ComponentPalette.lowScoreBarFrom to 0f,
        ComponentPalette.lowScoreBarTo to 1f
    )

    // Modifier order matters here: the top padding comes before the gradient, so the gap sits
    // outside the painted bar. The second padding comes after it, so it insets the content inside
    // the rounded bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .angledGradientBackground(90f, barGradient, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = probabilityEmoji,
            fontSize = 15.sp
        )
        // The weight(1f) label takes all leftover width, pushing the percentage and badge to the
        // end of the row.
        Text(
            text = probabilityLabel,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingXs),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "${probabilityPercent(probability)}%",
            color = colors.danger,
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold
        )
        // The background comes before the 6dp/2dp padding, so the rounded pill covers that padding
        // around the text.
        Text(
            text = probabilityLevelText(probability),
            modifier = Modifier
                .padding(start = AppDimensions.spacingXs)
                .background(
                    hexToColor(probabilityLevelColor(probability)),
                    RoundedCornerShape(AppDimensions.radiusFull)
                )
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 10.sp
        )
    }
}
