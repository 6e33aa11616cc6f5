package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Draws one labelled sunrise metric: a bold value with a smaller, dimmed caption
// beneath it, sharing a row's width.
@Composable
private fun RowScope.SunriseMetricMini(label: String, value: String) {
    val c = AppTheme.colors
    // Weight 1f gives each sibling metric with the same weight an equal share of the row's width.
    // The RowScope receiver means this can only be called inside a Row.
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = value,
            color = c.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
        )
        // Emitted after the value so the caption sits beneath it, separated by a 2dp gap.
        Text(
            text = label,
            modifier = Modifier.padding(top = 2.dp),
            color = c.textTertiary,
            fontSize = 10.sp,
        )
    }
}
