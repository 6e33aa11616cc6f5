package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Morning condition panel: the weather title, the clarity rows and the risk items.
@Composable
private fun SunriseMorningConditionPanel(
    data: SunrisePredictionShareData
) {
    val clarityRows = data.clarityRows
    val riskItems = data.riskItems

    // Both outer paddings sit before the background, so they act as margins: 18 + 16 = 34dp above
    // the card and 18dp below it. Only the final 18dp falls inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = shareCardPad, vertical = 18.dp)
            .padding(top = 16.dp)
            .background(ShareColors.cardBg, RoundedCornerShape(shareCardInnerRadius))
            .padding(18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "🌤️", fontSize = 14.sp)
            Text(
                text = "晨间条件与体感",
                modifier = Modifier.padding(start = 6.dp),
                color = ShareColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // With no clarity rows the tinted strip is left out entirely, rather than drawn as an
        // empty bar.
        if (clarityRows.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .background(ShareColors.clarityRowBg, RoundedCornerShape(8.dp))
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each column has weight 1f, so the columns split the width equally (three rows
                // get a third each).
                clarityRows.forEach { row ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = row.value,
                            color = ShareColors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = row.label,
                            modifier = Modifier.padding(top = 2.dp),
                            color = ShareColors.textTertiary,
                            fontSize = 10.sp
                        )
                    }
                }
            }
        }

        // Each risk item gets its own row, and the warn flag picks the background. An empty list
        // adds nothing below the strip.
        riskItems.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(
                        if (item.warn) ShareColors.riskItemWarnBg else ShareColors.riskItemBg,
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Top alignment keeps the icon level with the first line when the text wraps.
                Text(text = item.icon, fontSize = 12.sp)
                Text(
                    text = item.text,
                    modifier = Modifier.padding(start = 6.dp),
                    color = ShareColors.textSecondary,
                    fontSize = 11.sp
                )
            }
        }
    }
}

@Composable
private fun SunriseHeaderTag(text: String) {
    // The background comes before the padding, so the white pill also covers the 10dp by 4dp
    // padding.
    Text(
        text = text,
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = ShareColors.sunriseChipText,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}
