package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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

// Long track card: a coloured dot with the track title, the count,
// a brief line and an optional scene chip.
@Composable
private fun LongTrackCard(
    input: StatsShareInput,
    track: String,
    modifier: Modifier = Modifier,
) {
    // Background comes before padding, so the 11dp inset sits inside the rounded fill.
    Column(
        modifier = modifier
            .background(ShareColors.statsInnerBg, RoundedCornerShape(12.dp))
            .padding(11.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ShareDot(color = StatsTheme.trackColor(track), size = 8.dp)
            Text(
                text = longTrackTitle(track),
                modifier = Modifier.padding(start = 6.dp),
                color = ShareColors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Bottom alignment lines the 20sp count and the 10sp unit up on their lower edge; the
        // unit's 4dp bottom padding raises it off that edge.
        Row(
            modifier = Modifier.padding(top = 5.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = longTrackCountText(input, track),
                color = ShareColors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = " 次",
                modifier = Modifier.padding(bottom = 4.dp),
                color = ShareColors.textTertiary,
                fontSize = 10.sp,
            )
        }
        Text(
            text = longTrackBriefText(input, track),
            modifier = Modifier.padding(top = 4.dp),
            color = ShareColors.textTertiary,
            fontSize = 10.sp,
        )
        val sceneText = longTrackSceneText(input, track)
        // An empty scene text draws no chip and adds no 7dp gap.
        if (sceneText.isNotEmpty()) {
            // The outer top padding comes before the background, so the 7dp gap sits outside the
            // chip; the padding after it insets text inside. One line with an ellipsis keeps a
            // long scene to one chip height.
            Text(
                text = sceneText,
                modifier = Modifier
                    .padding(top = 7.dp)
                    .background(StatsTheme.headChipBg, RoundedCornerShape(9.dp))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = StatsTheme.headChipInk,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
