package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.StatsTheme

// The poster highlight cell: one metric drawn as a small colored bar with its
// label, a value line and a sub-caption.
@Composable
private fun PosterHighlightCell(
    index: Int,
    input: StatsShareInput,
    modifier: Modifier = Modifier,
) {
    // Indices 1 and 3 are the narrative cells. They draw their value in the primary text color at
    // 15.5.sp, and every other index uses the metric color at 20.sp.
    val isNarrative = index == 1 || index == 3
    val valueC = when {
        isNarrative -> ShareColors.textPrimary
        else -> StatsTheme.metricResult
    }
    // The end padding follows the caller's modifier, so the 8.dp gap falls inside the cell's given
    // width.
    Column(
        modifier = modifier.padding(end = 8.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The 3.dp radius is more than half of the 5.dp size, so the corners meet and the
            // marker draws as a round dot.
            Box(
                modifier = Modifier
                    .padding(end = 5.dp)
                    .size(5.dp)
                    .background(StatsTheme.headBar, RoundedCornerShape(3.dp)),
            )
            Text(
                text = posterHighlightLabel(input, index),
                color = ShareColors.textTertiary,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            text = posterHighlightValue(input, index),
            color = valueC,
            fontSize = when {
                // The value is capped at one line with an ellipsis, so at either size longer text
                // is cut rather than wrapped.
                isNarrative -> 15.5.sp
                else -> 20.sp
            },
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 3.dp),
        )
        Text(
            text = posterHighlightSub(input, index),
            color = ShareColors.textSecondary,
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
