package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Lays out a value, a label and a badge in a column
// on a background of the given colour.
@Composable
private fun EnvCell(value: String, label: String, badge: String, color: Color, bg: Color) {
    val colors = AppTheme.colors
    // Vertical padding precedes the background, so it spaces the cell from its neighbours rather
    // than insetting the text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppDimensions.spacingMd)
            .background(bg, RoundedCornerShape(AppDimensions.radiusLg)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Value and badge share the caller's colour, while the label always uses the theme's
        // tertiary colour.
        Text(value, color = color, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
        Text(label, color = colors.textTertiary, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
        // Modifier order matters: the top padding sits outside the pill, the circle background is
        // drawn next, and the inner padding insets the text from its edge.
        Text(
            badge,
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(top = 5.dp)
                .background(colors.card, CircleShape)
                .padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}
