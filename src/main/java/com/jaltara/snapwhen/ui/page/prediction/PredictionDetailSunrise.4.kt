package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun RowScope.SunriseTimeCell(label: String, value: String, sub: String) {
    val colors = AppTheme.colors
    // The RowScope receiver is what allows weight(1f), so cells with equal weight in one Row split
    // its width evenly.
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = label, color = colors.textSecondary, fontSize = 10.sp)
        // An empty value shows "--:--", so the cell keeps its layout when no time is known.
        Text(
            text = value.ifEmpty { "--:--" },
            modifier = Modifier.padding(top = 2.dp),
            color = ComponentPalette.sunriseDetailInk,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
        )
        // The sub line stops at one line with an ellipsis, so a long note cannot wrap and add
        // height.
        Text(
            text = sub,
            modifier = Modifier.padding(top = 1.dp),
            color = colors.textTertiary,
            fontSize = 9.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
