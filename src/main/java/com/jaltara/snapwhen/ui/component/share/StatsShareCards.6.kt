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
import com.jaltara.snapwhen.ui.theme.StatsTheme
import kotlin.math.roundToInt

// One KPI cell of the long card: the overview metric picked by index, its value over a caption.
@Composable
private fun LongKpiCell(index: Int, input: StatsShareInput, modifier: Modifier = Modifier) {
    val snap = input.detail.overview
    // Indices 0 to 4 pick fixed metrics, and any other index shows the actual rate. Rates round to
    // whole percent, so 66.6 shows "67%".
    val (value, label) = when (index) {
        0 -> snap.shootCount.toString() to "追光次数"
        // With no shoots the funnel's photo count is not read, and "0" is shown.
        1 -> if (snap.shootCount > 0) input.detail.funnel.photo.toString() to "出片张数" else "0" to "出片张数"
        2 -> "${snap.photoRate.roundToInt()}%" to "出片率"
        // A score of zero or below shows "—"; positive scores round to nearest, so 72.5 shows 73.
        3 -> (if (snap.avgWorkScore > 0.0) snap.avgWorkScore.roundToInt().toString() else "—") to "平均作品分"
        4 -> (if (snap.bestWorkScore > 0.0) snap.bestWorkScore.roundToInt().toString() else "—") to "最佳作品分"
        else -> "${snap.actualRate.roundToInt()}%" to "实拍率"
    }
    val color = when (index) {
        // Only indices 3 and 5 use the behavior color.
        3, 5 -> StatsTheme.metricBehavior
        else -> StatsTheme.metricResult
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = value,
            color = color,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = ShareColors.textTertiary,
            fontSize = 10.sp
        )
    }
}
