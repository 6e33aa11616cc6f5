package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.ScoreLevel

/**
 * RowScope receiver lets weight(1f) give every cell an equal share of the row.
 */
@Composable
private fun RowScope.SunriseSubMetricCell(label: String, score: Double) {
    // toInt truncates toward zero, so 87.9 shows as 87; the same integer picks the color, so
    // number and color always agree.
    val scoreInt = score.toInt()
    // Padding before clip spaces neighbouring cells apart; padding after background sits inside
    // the tinted tile.
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 3.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(AppTheme.colors.backgroundSecondary)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "$scoreInt",
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
            color = ScoreLevel.color(scoreInt, AppTheme.isDark),
        )
        Text(
            label,
            fontSize = 10.sp,
            color = AppTheme.colors.textTertiary,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
