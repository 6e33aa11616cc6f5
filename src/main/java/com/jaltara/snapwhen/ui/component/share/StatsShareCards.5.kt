package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One funnel column. The same index picks both the figure and its colour, so the caller must pass
 * the label for that same index.
 */
@Composable
private fun PosterFunnelNode(
    index: Int,
    label: String,
    input: StatsShareInput,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = posterFunnelValue(input, index),
            color = posterFunnelColor(index),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // The 3dp gap keeps the caption close under the 20sp figure.
        Text(
            text = label,
            modifier = Modifier.padding(top = 3.dp),
            color = ShareColors.textTertiary,
            fontSize = 10.sp
        )
    }
}
