package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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

@Composable
private fun HeroChip(text: String) {
    // Background comes before padding, so the translucent white fill (alpha 0x33, about 20%) with
    // rounded corners also covers the padding around the text.
    Text(
        text = text,
        modifier = Modifier
            .background(Color(0x33FFFFFF), RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
        fontSize = 11.sp,
    )
}

@Composable
private fun CloudLegendRow(label: String, value: Double, color: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        ShareDot(color, size = 10.dp)
        Text(text = label, color = ShareColors.textPrimary, fontSize = 11.sp,
            modifier = Modifier.padding(start = 6.dp))
        // The weighted spacer takes all leftover width, so the percentage sits against the row's
        // right edge whatever the label length.
        Spacer(Modifier.weight(1f))
        Text(
            text = "${ShareDataBuilder.round2(value)}%",
            // The low-cloud entry shows its percentage in the secondary text colour
            color = if (label == "低云") ShareColors.textSecondary else color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
