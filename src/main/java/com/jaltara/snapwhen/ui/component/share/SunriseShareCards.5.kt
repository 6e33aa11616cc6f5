package com.jaltara.snapwhen.ui.component.share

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only time gets a placeholder, so an empty label or sub is not replaced.
 */
@Composable
private fun WakeUpActionCell(label: String, time: String, sub: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = ShareColors.textSecondary,
            fontSize = 10.sp
        )
        // An empty time shows a placeholder instead of a blank line
        Text(
            text = time.ifEmpty { "--:--" },
            modifier = Modifier.padding(top = 2.dp),
            color = ShareColors.sunriseAccentDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = sub,
            modifier = Modifier.padding(top = 1.dp),
            color = ShareColors.textTertiary,
            fontSize = 9.sp
        )
    }
}

@Composable
private fun SunriseScenePanel(data: SunrisePredictionShareData) {
    // Order matters: the two outer paddings sit outside the background, so the card's top gap is
    // 18 + 16 = 34dp and its bottom gap 18dp. The last padding(18.dp) insets the content inside
    // the rounded background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(
                color = ShareColors.cardBg,
                shape = RoundedCornerShape(shareCardInnerRadius)
            )
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ShareSectionHead(data.sceneTitle, "分数越高越适合", ShareColors.cloudHigh)
        // Rows render in list order, and an empty list leaves only the section head.
        data.sceneRows.forEach { row ->
            ShareSceneRow(row, true)
        }
    }
}
