package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun ClarityMetricCell(
    value: String,
    label: String,
    color: Color
) {
    val t = AppTheme.colors
    // Padding comes before background in the chain, so the vertical spacing lies outside the
    // rounded fill and spaces cells apart rather than padding their content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = AppDimensions.spacingSm)
            .background(t.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // A long value stays on one line and ends in an ellipsis, keeping every cell the same
        // height.
        Text(
            text = value,
            fontSize = AppDimensions.fontBase,
            color = color,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The label uses a fixed 9.sp rather than a theme size and is cut off without an ellipsis
        // when too long.
        Text(
            text = label,
            fontSize = 9.sp,
            color = t.textTertiary,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier.padding(top = 2.dp)
        )
    }
}
