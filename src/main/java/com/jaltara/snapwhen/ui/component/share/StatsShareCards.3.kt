package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.StatsTheme

// One track's brief row on the poster: a colored dot, the track's count line and its rate line.
@Composable
private fun PosterTrackBrief(input: StatsShareInput, track: String, modifier: Modifier = Modifier) {
    // End padding keeps the rate text off the row's right edge.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier.padding(end = 8.dp)) {
        ShareDot(StatsTheme.trackColor(track), 7.dp)
        Text(
            posterDualCountText(input, track),
            modifier = Modifier.padding(start = 6.dp),
            color = ShareColors.textPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        // The weighted spacer takes the row's leftover width, pushing the rate text to the far
        // end; it only shows when the caller's modifier makes the row wider than its content.
        Spacer(Modifier.weight(1f))
        Text(posterDualRateText(input, track), color = ShareColors.textTertiary, fontSize = 10.sp)
    }
}
