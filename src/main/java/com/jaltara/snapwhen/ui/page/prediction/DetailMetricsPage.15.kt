package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Labelled metric row: key, bold value and an optional trailing note, under a top hairline.
@Composable
private fun InfoRow(key: String, value: String, sub: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm)
            .topHairline(AppTheme.colors.borderLight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 76.dp key width keeps values in stacked rows starting at the same x, so they
        // line up as one column.
        Text(
            text = key,
            modifier = Modifier.width(76.dp),
            color = AppTheme.colors.textSecondary,
            fontSize = AppDimensions.fontXs
        )
        // Weight 1f gives the value all width left after the key and note, which pushes the note
        // to the row's end.
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold
        )
        // An empty note adds nothing, not even its start padding.
        if (sub.isNotEmpty()) {
            Text(
                text = sub,
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = AppTheme.colors.textTertiary,
                fontSize = 10.sp
            )
        }
    }
}

// Row of bordered colour squares, spaced apart after the first one.
@Composable
private fun ColorSwatchRow(swatches: List<Color>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Only gaps between squares get padding, so the row starts flush. Three swatches take 3 ×
        // 22 + 2 × 6 = 78.dp. An empty list draws an empty row.
        swatches.forEachIndexed { index, color ->
            Box(
                modifier = Modifier
                    .padding(start = if (index == 0) 0.dp else 6.dp)
                    .size(22.dp)
                    .background(color, RoundedCornerShape(AppDimensions.radiusSm))
                    .border(1.dp, AppTheme.colors.border, RoundedCornerShape(AppDimensions.radiusSm))
            )
        }
    }
}
