package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Wake-up panel of the sunrise share card: a header row, the score ring with verdict and
// reason, and the row of wake-up action cells.
@Composable
private fun SunriseWakeUpPanel(data: SunrisePredictionShareData) {

    // Modifier order matters: the two outer paddings sit outside the background and add up (34dp
    // top, 18dp bottom), while the final 18dp pads the content inside the rounded card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(
                ShareColors.cardBg,
                RoundedCornerShape(shareCardInnerRadius),
            )
            .padding(18.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("⏰", fontSize = 14.sp)
            Text(
                "值得早起吗",
                color = ShareColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 6.dp),
            )
            // The weighted spacer pushes the index label to the right edge.
            Spacer(Modifier.weight(1f))
            Text("早起指数", color = ShareColors.textTertiary, fontSize = 10.sp)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The ring takes the unrounded score, while the label inside shows it rounded.
            ShareRing(
                data.wakeUpScore,
                76.dp,
                Color(data.wakeUpColor),
                ShareColors.cloudTrack,
                6.dp,
            ) {
                Text(
                    roundToInt(data.wakeUpScore).toString(),
                    color = Color(data.wakeUpColor),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Weight gives the verdict column whatever width remains after the 76dp ring.
            Column(modifier = Modifier.weight(1f).padding(start = 14.dp)) {
                Text(
                    data.wakeUpVerdict,
                    color = Color(data.wakeUpColor),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    data.wakeUpReason,
                    color = ShareColors.textSecondary,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 5.dp),
                )
            }
        }
        // The gradient is drawn before the vertical padding so it fills the padded band;
        // SpaceEvenly spreads the three cells across the full width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp)
                .background(
                    Brush.verticalGradient(listOf(ShareColors.wakeUpFrom, ShareColors.wakeUpTo)),
                    RoundedCornerShape(shareCardInnerRadius),
                )
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // An empty wake-up time falls back to a fixed hint instead of showing an empty prefix.
            WakeUpActionCell(
                "⏰ 出发",
                data.departBefore,
                if (data.wakeUpAt.isNotEmpty()) "起床 " + data.wakeUpAt else "提前设好闹钟",
            )
            WakeUpActionCell("📍 到达", data.arriveBy, "提前架机")
            // An empty visible-sunrise time likewise falls back to a fixed hint.
            WakeUpActionCell(
                "🌅 日出",
                data.sunriseTime,
                if (data.visibleSunriseTime.isNotEmpty()) "可见 " + data.visibleSunriseTime else "跃出地平线",
            )
        }
    }
}
