package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun RowScope.ClarityMini(label: String, value: String) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The value sits above its smaller label.
        Text(
            text = value,
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 2.dp),
            color = colors.textTertiary,
            fontSize = 10.sp
        )
    }
}

@Composable
private fun ClarityDivider() {
    val colors = AppTheme.colors
    // Hairline separator with a fixed size and no weight, so it keeps its 0.5 dp width between the
    // weighted items.
    Box(
        modifier = Modifier
            .height(28.dp)
            .width(0.5.dp)
            .background(colors.stroke)
    )
}
